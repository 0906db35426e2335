/*
 * Stand-in for the ROM center SDK's bean ApkFile (the maker's own SDK, not served anywhere): the
 * answer for a file of the app (/service/apkfile), decoded by Gson from the server's JSON. Only the getters the app calls.
 */
package com.qualelor.android.rom.sdk.bean;

public class ApkFile {

    private String downUrl;

    public String getDownUrl() {
        return downUrl;
    }
}
