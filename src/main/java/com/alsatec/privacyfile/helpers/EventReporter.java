package com.alsatec.privacyfile.helpers;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    /**
     * Sends one Umeng event carrying a single key/value parameter; a new map is built for each
     * call.
     */
    public static void onEvent(Context context, String eventKey, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        MobclickAgent.onEvent(context, eventKey, params);
    }

    /**
     * Same as onEvent, but also passes duration to onEventValue as the event's numeric value.
     */
    public static void onEventWithValue(Context context, String eventId, String key, String value, int duration) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        MobclickAgent.onEventValue(context, eventId, params, duration);
    }
}
