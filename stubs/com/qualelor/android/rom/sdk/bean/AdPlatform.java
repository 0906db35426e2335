/*
 * Stand-in for the ROM center SDK's bean AdPlatform (the maker's own SDK, not served anywhere): the
 * answer for an ad platform entry (/ad/adplatform), decoded by Gson from the server's JSON. Only the getters the app calls.
 */
package com.qualelor.android.rom.sdk.bean;

public class AdPlatform {

    private String adId;

    public String getAdId() {
        return adId;
    }
}
