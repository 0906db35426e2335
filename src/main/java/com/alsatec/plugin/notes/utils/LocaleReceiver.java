/*
 * Listens for system locale changes. It re-reads the localized shortcut name and writes it into
 * the launcher's entry for the edit-note shortcut, so the home-screen label follows the new
 * language.
 */
package com.alsatec.plugin.notes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsatec.plugin.notes.R;

public class LocaleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            String shortcutName = context.getString(R.string.notes_shortcut_name);
            // Launcher provider failures are only printed, never rethrown.
            try {
                Log.d("LocaleReceiver","LocaleReceiver receive, update short cut");
                // The package name and start type are the LIKE filters used to find the shortcut
                // row; "shutcut_editnote" is the extra that createLauncherIntent stores.
                ShortcutUtils.updateShortcutTitle(context,shortcutName,"com.alsatec.privatesystem","shutcut_editnote");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
