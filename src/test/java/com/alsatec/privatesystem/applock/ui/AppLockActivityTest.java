/*
 * Drives AppLockActivity from its explicit intent over three installed apps, one of them locked
 * first. The test checks the list order, then locks a row by tapping it. It then turns protection
 * on through the usage-access dialog and the settings result. Last, it picks a lock time from the
 * toolbar menu. Each step is checked through the AppLockPrefs preferences, the lock state or the
 * intents queued by Robolectric.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.LockableApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.alsatec.privatesystem.applock.LockTestSupport.click;
import static com.alsatec.privatesystem.applock.LockTestSupport.idle;
import static com.alsatec.privatesystem.applock.LockTestSupport.installLauncherApp;
import static com.alsatec.privatesystem.applock.LockTestSupport.lockApp;
import static com.alsatec.privatesystem.applock.LockTestSupport.lockState;
import static com.alsatec.privatesystem.applock.LockTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock list, started by the explicit intent the home cards use, over apps installed for the test. */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Test
    public void listTapToLockOpenProtectionWithUsageAccessAndLockTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.example.zip", "Zip");
        installLauncherApp("com.android.settings", "Settings");
        lockApp("com.example.zip", 0, 5);
        final AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Three apps are installed but only two rows are expected; Settings does not appear.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Zip", ((LockableApp) list.getAdapter().getItem(0)).getLabel()); // higher priority first

        // Before any row is tapped, the button only shows the toast.
        click(activity, R.id.open_protection);
        assertEquals(app.getString(R.string.not_pro_click_msg), ShadowToast.getTextOfLatestToast());

        View mailRow = list.getAdapter().getView(1, null, list);
        // The row built for adapter item 1 (Mail) is clicked at list position 2 with id 1;
        // afterwards Mail's lock state is 1.
        list.performItemClick(mailRow, 2, 1);
        idle();
        assertEquals(1, lockState("com.example.mail"));

        click(activity, R.id.open_protection);
        AlertDialog askUsage = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button opens the usage-access settings screen. enable_app_lock
        // stays false until a result comes back.
        askUsage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertFalse(app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_lock", false));
        ShadowUsageStatsManager usage = Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Usage stats for Mail are added before the result is delivered; with them, the settings
        // result turns enable_app_lock on.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.mail").setFirstTimeStamp(1).setLastTimeStamp(System.currentTimeMillis()).build());
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertTrue(app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_lock", false));

        click(activity, R.id.toolbar_take_media);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        ListView menu = null;
        // The toolbar menu opens in its own window, so every window is searched for a ListView
        // other than the main list.
        for (View v : windows.getViews()) {
            ListView found = findList(v);
            if (found != null && found != list) {
                menu = found;
            }
        }
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        AlertDialog lockTime = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the lock-time dialog stores lock_time 3, and the service is started with
        // latertime 3.
        shadowOf(lockTime).clickOnItem(2);
        assertEquals(3, app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getInt("lock_time", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE", service.getAction());
        assertEquals(3, service.getIntExtra("latertime", 0));
    }

    /**
     * Searches depth first and returns the first ListView it finds, or null when the tree has
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
