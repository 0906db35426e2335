/*
 * Applies the platform fade animations to activity transitions.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.app.Activity;

/**
 * Fades between this app and the screen it opens or returns to.
 */
public class ActivityUtils {

    public static void onStartActivity(Activity activity) {
        // Must run right after startActivity to change that transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        // Runs after finish, so it replaces the closing transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
