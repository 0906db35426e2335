/*
 * Wraps Umeng's MobclickAgent so a caller logs an event with one parameter by passing its key and
 * value, without building the map.
 */
package com.alsatec.privatesystem.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state; both methods are static and each sends exactly one event per call.
 */
public class EventLogger {
    /**
     * Sends one Umeng event carrying a single key/value parameter; a new map is built for each
     * call.
     */
    public static void logEvent(Context context, String eventKey, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // HashMap accepts null, so a null key or value goes into the map as is.
        params.put(key, value);
        MobclickAgent.onEvent(context, eventKey, params);
    }

    /**
     * Same as the first logEvent, but also passes duration to onEventValue as the event's
     * numeric value.
     */
    public static void logEvent(Context context, String eventId, String key, String value, int duration) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        MobclickAgent.onEventValue(context, eventId, params, duration);
    }
}
