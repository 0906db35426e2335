/*
 * Exercises the app-lock service under Robolectric, with the shadow usage-stats manager playing
 * the device's record of which app is in front. setUp stores a hashed pattern, turns the lock on
 * and locks two installed launcher apps. Each test then starts the service, either directly or
 * through the boot broadcast, fakes foreground switches and checks whether the lock popup or the
 * fingerprint activity appears. The helpers share the app, usage and service fields, so
 * startService must run before later or deliverStartedServices. Intents the code sends back to the
 * service only reach it through deliverStartedServices or an explicit startCommand.
 */
package com.alsatec.privatesystem.applock.service;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternView;
import com.alsatec.privatesystem.applock.ui.AppLockPopupView;
import com.alsatec.privatesystem.applock.ui.FingerHideActivity;
import com.alsatec.privatesystem.peep.utils.PeepSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static com.alsatec.privatesystem.applock.LockTestSupport.drawPattern;
import static com.alsatec.privatesystem.applock.LockTestSupport.installLauncherApp;
import static com.alsatec.privatesystem.applock.LockTestSupport.lockApp;
import static com.alsatec.privatesystem.applock.LockTestSupport.lockState;
import static com.alsatec.privatesystem.applock.LockTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock over other apps: the boot receiver starts the service, which shows the lock when a
 * locked app comes to the front (Robolectric's usage stats stand in for the device).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockBootServiceTest {
    private Application app;
    private ShadowUsageStatsManager usage;
    /**
     * Stays null until a test builds the service, and later() and deliverStartedServices()
     * dereference it.
     */
    private ServiceController<AppLockBootService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow lets the tests add foreground events and shift their times.
        usage = Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The service reads these preferences: the lock is on, and unlock_mode 1 pairs with the
        // pattern record stored below.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", false).putBoolean("enable_app_lock", true).putInt("unlock_mode", 1).commit();
        LockSettingsManager store = LockSettingsManager.getInstance(app);
        store.open();
        // Only the hash of "0&1&2&5" is stored, so the tests unlock by drawing cells 0, 1, 2 and
        // 5.
        store.insertRecord(new LockSettings(0, PasswordHasher.hashPattern("0&1&2&5"), 1, null, "rex"));
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.example.camera", "Camera");
        lockApp("com.example.mail", 1, 0);
        // Camera is locked too, so the grace-pass tests have a second locked app to bring to the
        // front.
        lockApp("com.example.camera", 1, 0);
    }

    /** Feeds the intents the app sends to the service (as startService would) to the running one. */
    private void deliverStartedServices() {
        Intent next;
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // queue is empty. Each queued intent is delivered with flags 0 and start id 1.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(next).startCommand(0, 1);
        }
    }

    private void toFront(String pkg) throws Exception {
        // Without the pause, two quick calls could give events the same millisecond. Each event is
        // dated 1 ms before now, so the exclusive upper bound still takes it in.
        Thread.sleep(2); // the usage events of the last 10 s, up to now (exclusive), tell the front app
        usage.addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Runs main-looper work due within the next second, which lets the service act on the new
        // event.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Time passes without the service: the usage events and the times it keeps move back, then it checks. */
    @SuppressWarnings("unchecked")
    private void later(long millis) throws Exception {
        // A negative change moves every recorded event back by millis, which looks the same as
        // that much time having passed.
        usage.simulateTimeChange(-millis);
        java.lang.reflect.Field passed = AppLockBootService.class.getDeclaredField("passed");
        passed.setAccessible(true);
        ((java.util.Map<String, Long>) passed.get(service.get())).replaceAll((pkg, left) -> left == 0L ? 0L : left - millis);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The popup's pattern, once the popup has loaded the kept pattern it checks against (in an AsyncTask). */
    private PatternView popupPattern() throws Exception {
        // lockSettings is filled in by the popup's AsyncTask, so a null value means it cannot
        // check a pattern yet, and waitFor keeps polling.
        java.lang.reflect.Field loaded = AppLockPopupView.class.getDeclaredField("lockSettings");
        loaded.setAccessible(true);
        if (loaded.get(AppLockPopupView.getInstance()) == null) {
            return null;
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            View found = v.findViewById(R.id.patternView);
            if (found != null) {
                // Gives the view a real 600 by 600 size; without measure and layout its width and
                // height are 0 for drawPattern.
                found.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
                found.layout(0, 0, 600, 600);
                return (PatternView) found;
            }
        }
        return null;
    }

    /** The service as the app starts it, watching the front app. */
    private void startService() {
        // Built with the service's own action, as the app sends it, then created and started once
        // with start id 1.
        service = Robolectric.buildService(AppLockBootService.class,
                new Intent("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE")).create().startCommand(0, 1);
    }

    /** The service watching, then the pass this app asks for before it opens another app. */
    private void startWithGracePass() throws Exception {
        startService();
        // The pass is asked for while this app itself is in front.
        toFront(app.getPackageName());
        // Start id 2 follows the id 1 used by startService.
        service.withIntent(new Intent(app, AppLockBootService.class).setAction("ACTION_START_UNLOCK_ACTIVITY")
                .putExtra("start_type", "privacysystem")).startCommand(0, 2);
    }

    @Test
    public void bootStartsTheServiceWhichLocksALockedAppAndLetsTheRightPatternThrough() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot receiver run, and that queues the service start checked below.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE", started.getAction());
        assertTrue(started.getBooleanExtra("isfromboot", false));
        // Resolving the intent proves that the action maps to AppLockBootService in the manifest.
        List<ResolveInfo> target = app.getPackageManager().queryIntentServices(started, 0);
        assertEquals(AppLockBootService.class.getName(), target.get(0).serviceInfo.name);
        service = Robolectric.buildService(AppLockBootService.class, started).create().startCommand(0, 1);

        PeepSettings.setAutoTake(app, true);
        PeepSettings.setTimesSetting(app, 0); // photo at the second wrong try
        toFront("com.example.mail");
        assertTrue(AppLockPopupView.getInstance().isPopupShown());
        waitFor(() -> popupPattern() != null);
        PatternView pattern = popupPattern();
        // The same wrong pattern is drawn twice, so the second try takes the photo.
        drawPattern(pattern, 3, 4, 5);
        drawPattern(pattern, 3, 4, 5);
        // Intents the popup queued during the wrong tries reach the service here; one photo file
        // is expected, and the popup stays up.
        deliverStartedServices();
        assertEquals(1, PeepSettings.getPhotoDir(app).list().length);
        assertTrue(AppLockPopupView.getInstance().isPopupShown());

        drawPattern(pattern, 0, 1, 2, 5);
        deliverStartedServices();
        assertFalse(AppLockPopupView.getInstance().isPopupShown());
        // The right pattern hides the popup and moves Mail to lock state 3.
        assertEquals(3, lockState("com.example.mail"));

        // lock time 0: once the app leaves the front it is locked again
        toFront("com.android.launcher");
        toFront("com.example.mail");
        assertEquals(1, lockState("com.example.mail"));
        assertTrue(AppLockPopupView.getInstance().isPopupShown());
    }

    @Test
    public void theGracePassLetsTheAppThisAppOpensThroughOnce() throws Exception {
        // Camera, the first app brought up after the pass, gets no popup; Mail, brought up next,
        // gets the lock again.
        startWithGracePass();
        toFront("com.example.camera");
        assertFalse(AppLockPopupView.getInstance().isPopupShown());
        toFront("com.example.mail");
        assertTrue(AppLockPopupView.getInstance().isPopupShown());
    }

    @Test
    public void theGracePassEndsWithTheFirstOtherAppThoughItIsNotLocked() throws Exception {
        startWithGracePass();
        // The pass is used up by an app that is not locked, so when locked Mail comes up later it
        // still gets the popup.
        toFront("com.android.camera2"); // not locked
        toFront("com.android.launcher");
        toFront("com.example.mail");
        assertTrue(AppLockPopupView.getInstance().isPopupShown());
    }

    @Test
    public void withALockTimeTheAppLetThroughStaysThroughWhileInFrontAndLocksAfterTheLockTimeAway() throws Exception {
        // lock_time 1, set before the service starts, so it is read from the start.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putInt("lock_time", 1).commit();
        startService();
        toFront("com.example.mail");
        waitFor(() -> popupPattern() != null);
        drawPattern(popupPattern(), 0, 1, 2, 5);
        deliverStartedServices();
        assertFalse(AppLockPopupView.getInstance().isPopupShown());
        // Three checks 30 s apart, 90 s in all, with Mail never sending a new foreground event; it
        // stays unlocked throughout.
        for (int i = 0; i < 3; i++) {
            later(30000); // Mail stays in front: no foreground event in the last 10 s
        }
        toFront("com.android.launcher");
        toFront("com.example.mail");
        assertFalse(AppLockPopupView.getInstance().isPopupShown());
        assertEquals(3, lockState("com.example.mail"));

        toFront("com.android.launcher");
        // 61 s away from Mail is enough to return it to state 1, before it is even brought back.
        later(61000);
        assertEquals(1, lockState("com.example.mail"));
        toFront("com.example.mail");
        assertTrue(AppLockPopupView.getInstance().isPopupShown());
    }

    @Test
    public void withOverlayAccessTheLockIsAnOverlayWindowNotAToastOne() throws Exception {
        // With overlay permission granted, the first window the popup adds has the
        // application-overlay type.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        startService();
        toFront("com.example.mail");
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((android.view.WindowManager.LayoutParams) windows.getViews().get(0).getLayoutParams()).type);
    }

    /** Fingerprint unlock mode with one finger enrolled, and the service watching. */
    private org.robolectric.shadows.ShadowFingerprintManager startInFingerprintMode() {
        // unlock_mode 6 is the fingerprint mode; the shadow sensor has hardware and one enrolled
        // finger, so that mode can be used.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putInt("unlock_mode", 6).commit();
        org.robolectric.shadows.ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        startService();
        return sensor;
    }

    @Test
    public void inFingerprintModeTheLockedAppGetsFingerHideActivityWhoseMatchLetsItThrough() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager sensor = startInFingerprintMode();
        toFront("com.example.mail");
        // In this mode, no popup is shown; instead an activity starts, carrying the locked package
        // in packagename.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerHideActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.mail", lock.getStringExtra("packagename"));
        // FingerHideActivity belongs to this app, so the front moves to this package while it
        // shows.
        toFront(app.getPackageName()); // the lock screen is this app's own

        FingerHideActivity activity = Robolectric.buildActivity(FingerHideActivity.class, lock).setup().get();
        assertEquals("Mail", activity.getAppLabel());
        sensor.authenticationSucceeds();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The finished activity reports back with an intent carrying unlock_feedback 2, and the
        // test must deliver it itself with start id 2.
        Intent feedback = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_UNLOCK_VERIFY_UPDATE", feedback.getAction());
        assertEquals(2, feedback.getIntExtra("unlock_feedback", 0));
        service.withIntent(feedback).startCommand(0, 2);
        // later(0) moves no time; it only makes the service check while this app is still in
        // front.
        later(0); // a check while the finished lock screen is still in front
        toFront("com.example.mail");
        // Mail is let through, so no lock activity is queued.
        assertNull(shadowOf(app).getNextStartedActivity()); // let through, no lock again
        toFront("com.example.music");
        toFront("com.example.mail"); // left and came back: locked again
        assertEquals(FingerHideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFingerprintLockLeftByHomeShowsTheNextLockedAppWhenBroughtBack() throws Exception {
        startInFingerprintMode();
        toFront("com.example.mail");
        org.robolectric.android.controller.ActivityController<FingerHideActivity> lock =
                Robolectric.buildActivity(FingerHideActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Pausing and stopping the lock screen, with the launcher coming to the front, acts like
        // pressing Home.
        lock.pause().stop(); // Home
        toFront("com.android.launcher");
        toFront("com.example.camera");
        // The single-instance activity takes the new intent for Camera, and both the label and the
        // title switch to it.
        lock.newIntent(shadowOf(app).getNextStartedActivity()).restart().resume(); // the single instance comes back
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Camera", lock.get().getAppLabel());
        assertEquals("Camera", ((android.widget.TextView) lock.get().findViewById(R.id.lockTitle)).getText().toString());
    }
}
