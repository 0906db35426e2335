/*
 * Makes launcher shortcuts by broadcasting the launcher's install-shortcut intent. createShortcut
 * encodes a launch intent for PrivacyMediaActivity as a URI string, parses it back into an Intent,
 * and wraps it with a name and an icon resource. addShortcut wraps any given Intent with a name
 * only.
 */
package com.alsatec.privatesystem.media.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.SelectMediaActivity;

import java.net.URISyntaxException;

/**
 * Launcher shortcuts to the private photos ("shortcut_photo") or videos ("shortcut_video").
 */
public class ShortcutUtils {

    public static void createShortcut(Context context, String name, int iconRes, String key) {
        try {
            // On a URISyntaxException the error is only logged and no shortcut is sent.
            Intent install = buildInstallIntent(name, Intent.parseUri(getShortcutUri(context, key), 0));
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
            context.sendBroadcast(install);
        } catch (URISyntaxException e) {
            Log.d("ShortcutUtils", "createShortcut: " + e);
        }
    }

    /**
     * Sends the shortcut again under the given name; the launcher keeps one per target.
     */
    public static void addShortcut(Context context, String name, Intent target) {
        context.sendBroadcast(buildInstallIntent(name, target));
    }

    public static String getShortcutUri(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, PrivacyMediaActivity.class);
        // Example: key "shortcut_video" picks fragment id 2; any other key, null included, picks
        // 1. The key itself also travels as the Start_Type extra.
        SelectMediaActivity.putFragmentId(intent, "shortcut_video".equals(key) ? 2 : 1);
        intent.putExtra("Start_Type", key);
        return intent.toUri(0);
    }

    private static Intent buildInstallIntent(String name, Intent target) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // duplicate false asks the launcher not to add a second shortcut with the same target.
        install.putExtra("duplicate", false);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        return install;
    }
}
