/*
 * Stand-in for the ROM center SDK's bean VersionUpgrade (the maker's own SDK, not served anywhere): the
 * answer for the newest version of the app (/service/apkupgrade), decoded by Gson from the server's JSON. Only the getters the app calls.
 */
package com.qualelor.android.rom.sdk.bean;

public class VersionUpgrade {

    private String version;
    private String downUrl;
    private String upgradeNote;

    public String getVersion() {
        return version;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getUpgradeNote() {
        return upgradeNote;
    }
}
