/*
 * One static lookup reads the SIM's country from TelephonyManager on every call, with nothing
 * cached.
 */
package com.qualelor.romcenter.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Country lookups for ROMCenter.
 */
public class GlobalUtil {

    /**
     * The SIM's country as an upper-case ISO code such as "US", the form Locale.getCountry() gives;
     * "" or null without a SIM.
     */
    public static String findCountryBySIMCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // Locale.US keeps the upper-casing the same whatever the device language. For example,
        // "in" becomes "IN", not the dotted capital the Turkish locale would give.
        return iso == null ? null : iso.toUpperCase(Locale.US);
    }
}
