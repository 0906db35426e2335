/*
 * Each getInstance call wraps the plugin_data preferences in a new reader, and read returns the
 * string stored under a key.
 */
package com.alsatec.tools.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the values that plugin items show for their "action.read.KEY" actions, from the
 * plugin_data preferences. A key with no value reads as an empty string.
 */
public class DataReader {

    private SharedPreferences preferences;

    private DataReader(Context appContext) {
        preferences = appContext.getSharedPreferences("plugin_data", Context.MODE_PRIVATE);
    }

    /**
     * The preferences are cached by the framework, so a reader is cheap to make.
     */
    public static DataReader getInstance(Context context) {
        // Uses the application context whatever Context is passed in.
        return new DataReader(context.getApplicationContext());
    }

    public String read(String key) {
        // A key stored with a non-String value makes getString throw ClassCastException.
        return preferences.getString(key, "");
    }
}
