package com.alsatec.tools_privacyspacy.data.update;

public class AppInfo {
    private String packageName = "";
    private int versionCode = 0;
    private String versionName = "";
    private String downloadUrl = "";

    private String downloadUrlAlt = "";

    private String description = "";

    public AppInfo(){}

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return this.downloadUrlAlt;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString(){
        return ("__pacakageName:" + this.packageName) + ("__versionName" + this.versionName) +
                ("__versionCode:" + this.versionCode) + ("__downloadURL:" + this.downloadUrl);
    }
}
