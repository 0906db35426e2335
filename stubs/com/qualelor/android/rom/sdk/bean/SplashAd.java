/*
 * Stand-in for the ROM center SDK's bean SplashAd (the maker's own SDK, not served anywhere): the
 * answer for a splash ad (/ad/splash), decoded by Gson from the server's JSON. Only the getters the app calls.
 */
package com.qualelor.android.rom.sdk.bean;

public class SplashAd {

    private String advertiser;
    private String adId;

    public String getAdvertiser() {
        return advertiser;
    }

    public String getAdId() {
        return adId;
    }
}
