/*
 * Stand-in for the ROM center SDK's bean SystemFlag (the maker's own SDK, not served anywhere): the
 * answer for a package's system flag (/service/systemFlag), decoded by Gson from the server's JSON. Only the getters the app calls.
 */
package com.qualelor.android.rom.sdk.bean;

public class SystemFlag {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
