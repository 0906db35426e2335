/*
 * Measures time between onResume and onPause with one static timestamp shared by all screens, then
 * logs it through AnalyticsEventLogger.
 */
package com.alsatec.tools_privacyspacy.analytics;

import android.content.Context;
import android.os.SystemClock;

/**
 * Times each screen from onResume to onPause and logs the duration.
 */
public class AnalyticsHelper {

    /**
     * 0 means no open resume. elapsedRealtime is not affected when the user changes the wall
     * clock.
     */
    private static long resumeTime;

    public static void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        // A pause with no prior resume, or a second pause in a row, logs nothing.
        if (resumeTime == 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - resumeTime;
        resumeTime = 0;
        // The screen name is the passed context's simple class name, so the activity itself must
        // be passed.
        AnalyticsEventLogger.logEvent(context, "page_duration", "screen",
                context.getClass().getSimpleName(), "duration", String.valueOf(duration));
    }
}
