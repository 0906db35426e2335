/*
 * Reuses ThemeActivity's grid and tap handling but points every hook at the lock-screen background
 * list instead of the app themes, so only the data source and the cell painting differ.
 */
package com.alsatec.privatesystem.theme;

import android.content.Intent;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.theme.ThemeManager;

/**
 * Lists the lock-screen backgrounds (opened from the unlock screen): the chosen one is kept by
 * ThemeManager and LOCK_THEME_CHANGED tells the unlock screen to apply it.
 */
public class LockThemeActivity extends ThemeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.setting_lock_theme;
    }

    @Override
    protected int getCount() {
        return ThemeManager.getLockBackgroundCount(this);
    }

    @Override
    protected int getSelectedIndex() {
        return ThemeManager.getLockBackgroundIndex(this);
    }

    @Override
    protected void select(int index) {
        ThemeManager.setLockBackgroundIndex(this, index);
        // Sent after the index is stored, so a receiver that reads ThemeManager sees the new
        // choice.
        sendBroadcast(new Intent("android.intent.action.LOCK_THEME_CHANGED"));
    }

    @Override
    protected void paintItem(View view, int index) {
        // Each cell previews the background itself rather than a single colour.
        ThemeManager.applyLockBackground(view, index);
    }
}
