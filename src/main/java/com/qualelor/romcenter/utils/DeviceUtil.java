/*
 * Static helpers, each reading one fact per call straight from a system service or a Build
 * constant. Nothing is cached, so every call reflects the device's state at that moment. The
 * telephony lookups share one private accessor. The two identifier lookups catch SecurityException
 * and return null instead of throwing.
 */
package com.qualelor.romcenter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts that ROMCenter sends to the server. The phone identifiers need READ_PHONE_STATE; without
 * it (or where the system keeps them from apps) they are null.
 */
public class DeviceUtil {

    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException without the permission. The catch turns that
            // into a null result for the caller.
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDeviceModel() {
        // Build fields are fixed for the life of the process, so this method and the next need no
        // Context.
        return Build.MODEL;
    }

    public static String getBuildVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The SIM operator as MCC+MNC, e.g. "310260"; "" without a SIM.
     */
    public static String getSimOperatorInfo(Context context) {
        return telephony(context).getSimOperator();
    }

    /**
     * The type of the active network, e.g. "WIFI" or "MOBILE"; null when offline.
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and the absence of an active network end in null. In airplane
        // mode, for example, this method returns null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
