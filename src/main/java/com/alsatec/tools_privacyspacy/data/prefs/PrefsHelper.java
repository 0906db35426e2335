package com.alsatec.tools_privacyspacy.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static final boolean isFlagUnset(Context context, String flag) {
        return !getBooleanPref(context, flag, "AppLockPrefs");
    }

    public static final void setFlag(Context context, String flag) {
        putBooleanPref(context,flag , true, "AppLockPrefs");
    }

    public static final long getTimestamp(Context context, String key) {
        return getLongPref(context, key, "AppLockPrefs");

    }

    public static final void saveCurrentTime(Context context, String key) {
        putLongPref(context, key, System.currentTimeMillis(), "AppLockPrefs");
    }

    public static boolean getBooleanPref(final Context context, final String key, String preName) {
        final SharedPreferences prefs =context.getSharedPreferences(
                preName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static void putBooleanPref(final Context context, final String key,
                                      final Boolean value, String preName) {
        final SharedPreferences prefs = context.
                getSharedPreferences(preName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value.booleanValue());
        edit.commit();
    }

    public static void putLongPref(final Context context, final String key,
                                   final Long value, String preName) {
        final SharedPreferences prefs = context.getSharedPreferences(
                preName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value.longValue());
        edit.commit();
    }

    public static long getLongPref(final Context context, final String key, String preName) {
        final SharedPreferences prefs = context.
                getSharedPreferences(preName, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0l);
    }
}
