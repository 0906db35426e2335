package com.alsatec.tools.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the values that plugin items show for their "action.read.KEY" actions, from the
 * plugin_data preferences. A key with no value reads as an empty string.
 */
public class DataReader {

    private static DataReader instance;

    private SharedPreferences preferences;

    private DataReader(Context appContext) {
        preferences = appContext.getSharedPreferences("plugin_data", Context.MODE_PRIVATE);
    }

    public static synchronized DataReader getInstance(Context context) {
        if (instance == null) {
            instance = new DataReader(context.getApplicationContext());
        }
        return instance;
    }

    public String read(String key) {
        return preferences.getString(key, "");
    }
}
