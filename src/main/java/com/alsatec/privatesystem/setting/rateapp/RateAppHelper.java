/*
 * Counts calls to check in the rate_app preferences and queues one rate message on the home list
 * when the count first reaches 3; openStore sends the user to the app's store listing.
 */
package com.alsatec.privatesystem.setting.rateapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alsatec.privatesystem.home.msg.HomeMsgFactory;

/**
 * Asks for a rating once: on the third opening of Home a rate message is put on the home list.
 */
public class RateAppHelper {

    public static void check(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first call stores 1; later calls store 4, 5 and on,
        // so the test below passes only once.
        int launchCount = sp.getInt("launch_count", 0) + 1;
        // commit writes synchronously, so the new count is stored before any message is queued.
        sp.edit().putInt("launch_count", launchCount).commit();
        if (launchCount == 3) {
            HomeMsgFactory.getInstance(activity).addMsg(HomeMsgFactory.MSG_TYPE_RATE, 1);
        }
    }

    /**
     * Opens this app's page in the store app, or on the web without one.
     */
    public static void openStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // Needed because context may not be an Activity, and such a context cannot start an
            // activity outside a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
