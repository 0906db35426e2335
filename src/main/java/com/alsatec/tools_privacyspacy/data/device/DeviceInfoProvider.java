/*
 * Builds a string map of build, locale and app-version fields. getDeviceInfo serialises the same
 * map to JSON with Gson.
 */
package com.alsatec.tools_privacyspacy.data.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device and app description sent with uploads and plugin requests.
 */
public class DeviceInfoProvider {

    public static Map<String, String> getHeadInfo(Context context) {
        // A HashMap, so the key order in the JSON is not fixed.
        Map<String, String> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("language", Locale.getDefault().getLanguage());
        info.put("country", Locale.getDefault().getCountry());
        info.put("package", context.getPackageName());
        // If the package lookup fails, the stack trace is printed and the two version keys are
        // absent from the map.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            info.put("version_code", String.valueOf(packageInfo.versionCode));
            // versionName can be null; Gson by default leaves out null map values, so the key may
            // be missing from the JSON.
            info.put("version_name", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The same description as JSON text.
     */
    public static String getDeviceInfo(Context context) {
        // The map is rebuilt on each call, so a locale change shows up in the next result.
        return new Gson().toJson(getHeadInfo(context));
    }
}
