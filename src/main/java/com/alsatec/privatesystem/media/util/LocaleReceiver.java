/*
 * Rebuilds the photo shortcut when the system locale changes, so its label is read again from
 * resources in the new language.
 */
package com.alsatec.privatesystem.media.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsatec.privatesystem.R;

import java.net.URISyntaxException;

public class LocaleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String mAction = intent.getAction();
        if (mAction.equals(Intent.ACTION_LOCALE_CHANGED)) {
            String appName = context.getString(R.string.photo_shortcut_name);
            try {
                Log.d("LocaleReceiver", "LocaleReceiver receive, update short cut");
                // The shortcut's launch intent is parsed from the URI stored under
                // "shortcut_photo"; a malformed URI only prints the stack trace and no shortcut is
                // added.
                ShortcutUtils.addShortcut(context, appName, Intent.parseUri(ShortcutUtils.getShortcutUri(context, "shortcut_photo"), 0));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
