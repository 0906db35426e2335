/*
 * Carries one launcher app for the lock list: its label and icon, whether it is locked, and the id
 * and priority of its LockProvider row.
 */
package com.alsatec.privatesystem.applock.data;

import android.graphics.drawable.Drawable;

/**
 * A row of the lock list: a launcher app, whether it is locked, and its row in LockProvider
 * (infoId, -1 when it has none).
 */
public class LockableApp {
    private String packageName;
    private String label;
    private Drawable icon;
    private boolean locked;
    private long infoId;
    /**
     * Matches the priority column of LockProvider, which AppLockData sorts in descending order.
     */
    private int priority;
    private int recommendLevel;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRecommendLevel() {
        return recommendLevel;
    }
}
