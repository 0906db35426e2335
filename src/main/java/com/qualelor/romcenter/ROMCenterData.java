/*
 * A plain mutable holder. Each field starts null, its setter overwrites it, and its getter hands
 * back the last value set, with no checks. Every value is a String, numeric ones included, so
 * callers turn numbers into text before storing them. Nothing here is synchronized. A value
 * written on one thread is seen reliably on another only if the callers order the write before the
 * read.
 */
package com.qualelor.romcenter;

/**
 * What ROMCenter learns about the device and the app at init, read back by every request it builds.
 */
public class ROMCenterData {

    private String userID;
    private String roleID;
    private String userKey;
    private String versionName;
    private String deviceModelId;
    private String versionRelease;
    private String channelID;
    private String packageName;
    /**
     * A String like the other fields, so a numeric code has to be turned into text before
     * setVersionCode.
     */
    private String versionCode;
    private String phoneModel;
    /**
     * When filled from DeviceUtil.getSimOperatorInfo this is MCC+MNC text, or empty without a SIM.
     */
    private String simOperatorInfo;
    /**
     * May hold null, which DeviceUtil.getNetworkInfo gives offline, and getNetworkInfo then
     * returns that null unchanged.
     */
    private String networkInfo;
    /**
     * When taken from GlobalUtil.findCountryBySIMCard this is an upper-case ISO code, but it may
     * also be empty or null.
     */
    private String countryCode;

    public String getUserID() {
        return userID;
    }

    /**
     * Replaces any earlier id. Passing null puts the field back to its unset state.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public String getVersionRelease() {
        return versionRelease;
    }

    public void setVersionRelease(String versionRelease) {
        this.versionRelease = versionRelease;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setSimOperatorInfo(String simOperatorInfo) {
        this.simOperatorInfo = simOperatorInfo;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
