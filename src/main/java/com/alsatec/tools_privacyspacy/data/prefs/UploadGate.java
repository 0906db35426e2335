/*
 * Allows uploads exactly when SystemUtils reports a connected network, with no other condition.
 */
package com.alsatec.tools_privacyspacy.data.prefs;

import android.content.Context;

import com.alsatec.tools_privacyspacy.utils.SystemUtils;

/**
 * Uploads run only while a network is connected.
 */
public class UploadGate {

    public static boolean isAllowed(Context context) {
        return SystemUtils.isNetworkConnected(context);
    }
}
