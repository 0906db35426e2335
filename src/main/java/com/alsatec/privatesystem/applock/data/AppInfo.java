/*
 * Holds one locked app for display: the package and the launcher activity class that AppLockData
 * takes from the first launcher match, plus the label and icon loaded from the package manager.
 * Every field starts as null until its setter is called.
 */
package com.alsatec.privatesystem.applock.data;

import android.graphics.drawable.Drawable;

/**
 * A locked app on the home card: its launcher activity, label and icon. An empty label marks the
 * card's add tile.
 */
public class AppInfo {
    private String packageName;
    private String className;
    private String label;
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
