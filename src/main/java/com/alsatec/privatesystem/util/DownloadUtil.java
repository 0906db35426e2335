/*
 * Static helpers around READ_PHONE_STATE: check it, request it, call prepare once it is granted,
 * or after a denial send the user to the app's settings page with the settings intent.
 * isValidContact checks a feedback contact, and setDownloadId keeps a download id in a static
 * field.
 */
package com.alsatec.privatesystem.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.alsatec.privatesystem.R;
import com.qualelor.romcenter.ROMCenter;

/**
 * The phone-state permission that the server client needs to send feedback, and the app's
 * settings screen where a denied permission can be granted.
 */
public class DownloadUtil {

    private static long downloadId = -1;

    public static boolean hasPermissions(Context context) {
        // True only when the permission is granted at this moment; nothing is cached, so a grant
        // or revoke in settings shows on the next call.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission; the result goes to the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Context context, int requestCode) {
        // context must be an Activity; any other Context fails the cast.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
    }

    /**
     * Registers the device with the server client again, now that it may read the phone
     * identity. Runs on the main thread, whose Handler delivers the replies.
     */
    public static void prepare(Context context) {
        ROMCenter.initROMCenter(context.getApplicationContext(), context.getPackageName(),
                context.getString(R.string.plugin_channel_info));
    }

    public static boolean isValidContact(String contact) {
        return !TextUtils.isEmpty(contact) && (Patterns.EMAIL_ADDRESS.matcher(contact).matches()
                || Patterns.PHONE.matcher(contact).matches());
    }

    public static Intent getPermissionSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI carrying this app's name makes the details screen open for this app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * The id of the update download enqueued with DownloadManager.
     */
    public static void setDownloadId(long id) {
        downloadId = id;
    }
}
