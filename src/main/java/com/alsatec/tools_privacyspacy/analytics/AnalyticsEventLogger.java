/*
 * Packs one or two string pairs into a Bundle and sends it to FirebaseAnalytics under the given
 * event name.
 */
package com.alsatec.tools_privacyspacy.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's second analytics sink (Firebase), called beside the Umeng EventLogger with the
 * same arguments. Each event carries its key/value pairs as a Bundle.
 */
public class AnalyticsEventLogger {

    public static void logEvent(Context context, String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        send(context, event, params);
    }

    public static void logEvent(Context context, String event, String key1, String value1,
                                String key2, String value2) {
        Bundle params = new Bundle();
        params.putString(key1, value1);
        // If key2 equals key1, the second value replaces the first.
        params.putString(key2, value2);
        send(context, event, params);
    }

    private static void send(Context context, String event, Bundle params) {
        // getInstance returns the app-wide FirebaseAnalytics object, so nothing is kept here
        // between calls.
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
