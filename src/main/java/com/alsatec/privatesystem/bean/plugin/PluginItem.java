/*
 * Carries one plugin's record: the texts and image paths shown for it, the package and launcher
 * activity used to start it, its type, version numbers and install state, and where it is
 * downloaded from. Every field is a reference or boxed type, so any of them can be null, the
 * numbers included.
 */
package com.alsatec.privatesystem.bean.plugin;

/**
 * Entity mapped by PluginItemDao to the PLUGIN_ITEM table (greenDAO).
 */
public class PluginItem {

    /**
     * The table key, null until the row is stored.
     */
    private Long id;
    private String title;
    private String describe;
    private String iconPath;
    private String posterPath;
    private String packageName;
    private String launcherActivity;
    private String actions;
    /**
     * Integer rather than int, like the three numbers below, so callers that compare or unbox them
     * must allow for null.
     */
    private Integer pluginType;
    private Integer version;
    private Integer localVersion;
    private Integer installState;
    /**
     * Kept as one string; nothing here parses its contents.
     */
    private String jsonToView;
    private String downloadType;
    private String downloadUrl;

    /**
     * The no-argument constructor leaves every field null.
     */
    public PluginItem() {
    }

    /**
     * The arguments follow the field order one by one and are stored as given, without checks.
     */
    public PluginItem(Long id, String title, String describe, String iconPath, String posterPath, String packageName, String launcherActivity, String actions, Integer pluginType, Integer version, Integer localVersion, Integer installState, String jsonToView, String downloadType, String downloadUrl) {
        this.id = id;
        this.title = title;
        this.describe = describe;
        this.iconPath = iconPath;
        this.posterPath = posterPath;
        this.packageName = packageName;
        this.launcherActivity = launcherActivity;
        this.actions = actions;
        this.pluginType = pluginType;
        this.version = version;
        this.localVersion = localVersion;
        this.installState = installState;
        this.jsonToView = jsonToView;
        this.downloadType = downloadType;
        this.downloadUrl = downloadUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public Integer getPluginType() {
        return pluginType;
    }

    public void setPluginType(Integer pluginType) {
        this.pluginType = pluginType;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(Integer localVersion) {
        this.localVersion = localVersion;
    }

    public Integer getInstallState() {
        return installState;
    }

    public void setInstallState(Integer installState) {
        this.installState = installState;
    }

    public String getJsonToView() {
        return jsonToView;
    }

    public void setJsonToView(String jsonToView) {
        this.jsonToView = jsonToView;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Lists every field in declaration order; null fields print as null, and String fields are
     * wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "PluginItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", describe='" + describe + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", posterPath='" + posterPath + '\'' +
                ", packageName='" + packageName + '\'' +
                ", launcherActivity='" + launcherActivity + '\'' +
                ", actions='" + actions + '\'' +
                ", pluginType=" + pluginType +
                ", version=" + version +
                ", localVersion=" + localVersion +
                ", installState=" + installState +
                ", jsonToView='" + jsonToView + '\'' +
                ", downloadType='" + downloadType + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
