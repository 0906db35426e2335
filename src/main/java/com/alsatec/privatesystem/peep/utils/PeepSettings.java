/*
 * Keeps the break-in alert options in a private SharedPreferences file and gives the folder for
 * intruder photos. The times setting is an index into PEEP_TIMES that the settings screen maps to
 * radio buttons and the camera fragment compares with its failure count.
 */
package com.alsatec.privatesystem.peep.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Break-in alert settings: whether a wrong unlock takes an intruder photo, and after how many
 * wrong tries (setting 0, 1, 2 = 2, 3, 5 tries).
 */
public class PeepSettings {
    private static final String PREFS = "PeepPrefs";
    /**
     * Tries per setting index. The fragment compares the failure count with exactly this value.
     */
    public static final int[] PEEP_TIMES = {2, 3, 5};

    private static SharedPreferences prefs(Context context) {
        // The application context makes every caller read the same file, whatever context it
        // passes in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAutoTake(Context context) {
        return prefs(context).getBoolean("auto_take", false);
    }

    public static void setAutoTake(Context context, boolean autoTake) {
        // apply writes to disk in the background, while later reads in this process see the new
        // value at once.
        prefs(context).edit().putBoolean("auto_take", autoTake).apply();
    }

    public static int getTimesSetting(Context context) {
        // The default 1 means PEEP_TIMES[1], which is 3 tries.
        return prefs(context).getInt("times_setting", 1);
    }

    public static void setTimesSetting(Context context, int setting) {
        prefs(context).edit().putInt("times_setting", setting).apply();
    }

    /**
     * Where the intruder photos are kept.
     */
    public static File getPhotoDir(Context context) {
        // A folder in the app's internal files directory, created on first use so callers can list
        // it or write to it.
        File dir = new File(context.getFilesDir(), "peep");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
