/*
 * A static flag gates both the verbose and the warning calls. It starts off, and once switched it
 * holds for every tag in the whole process.
 */
package com.qualelor.romcenter.utils;

import android.util.Log;

/**
 * ROMCenter's log: it writes to logcat only after debugSwitch(true) (ROMCenter.setDebugOn).
 */
public class ROMCenterLog {

    private static boolean debug = false;

    public static void debugSwitch(boolean on) {
        debug = on;
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }
}
