/*
 * Holds one plugin entry as Gson reads it from the server's JSON array. Every field is public and
 * starts as an empty string or zero, so a missing key leaves that default in place instead of
 * null. The @Expose marks only matter with a Gson set to exclude unexposed fields. The plain Gson
 * used by the network call ignores them.
 */
package com.alsatec.privatesystem.plugin.utils;

import com.google.gson.annotations.Expose;

public class PluginNetBean {

    @Expose
    public String title = "";
    @Expose
    public String describes = "";
    @Expose
    public String icon = "";
    @Expose
    public String poster = "";
    @Expose
    public int version = 0;
    @Expose
    public String packagename = "";
    @Expose
    public String launcheractivity = "";
    @Expose
    public String actions = "";
    @Expose
    public int type = 0;
    @Expose
    public String jsontoview = "";
    @Expose
    public String downloadurl = "";
    @Expose
    public String downloadtype = "";

    /**
     * The no-argument constructor lets Gson run the field initialisers, which is what keeps those
     * defaults.
     */
    public PluginNetBean() {
    }

    @Override
    public String toString() {
        // jsontoview is not part of this string.
        return "PluginNetBean{" +
                "actions='" + actions + '\'' +
                ", title='" + title + '\'' +
                ", describes='" + describes + '\'' +
                ", icon='" + icon + '\'' +
                ", poster='" + poster + '\'' +
                ", version=" + version +
                ", packagename='" + packagename + '\'' +
                ", launcheractivity='" + launcheractivity + '\'' +
                ", type=" + type +
                ", downloadurl='" + downloadurl + '\'' +
                ", downloadtype='" + downloadtype + '\'' +
                '}';
    }
}
