/*
 * Wraps MobclickAgent.onEvent so callers can log an event with one or two attribute/value pairs
 * without building the map themselves.
 */
package com.alsatec.plugin.notes.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsUtils {

    public static void logEvent(Context ctx, String eventID, String attribute, String value) {
        HashMap map = new HashMap();
        map.put(attribute, value);
        MobclickAgent.onEvent(ctx, eventID, map);
    }

    /**
     * If attribute1 equals attribute2, the map keeps only value2.
     */
    public static void logEvent(Context ctx, String eventID, String attribute1, String value1, String attribute2, String value2 ) {
        HashMap map = new HashMap();
        map.put(attribute1, value1);
        map.put(attribute2, value2);
        MobclickAgent.onEvent(ctx, eventID, map);
    }

}
