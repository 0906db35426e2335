/*
 * Tracks which app's window is in front by saving the package name from each window-state-changed
 * event in a static field that other classes in this package can read. It also keeps the
 * "enable_accessibility" flag in the AppLockPrefs preferences true while the service is connected
 * and false after it is destroyed.
 */
package com.alsatec.privatesystem.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class AppLockAccessibilityService extends AccessibilityService {
    /** the package of the window in the front, as the last window event told it */
    static String currentPackage;

    public AppLockAccessibilityService() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putBoolean("enable_accessibility", true).apply();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            currentPackage = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        Log.d("AppLockAccessibilityService","AppLockAccessibilityService: onDestroy()");
        // Cleared so that readers do not act on a package seen before the service stopped.
        currentPackage = null;
        getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putBoolean("enable_accessibility", false).apply();
        super.onDestroy();
    }
}
