/*
 * Static helpers shared by the lock-screen tests. They reset the app's singletons, seed a stored
 * password and launch the launcher entry. They also install and lock fake apps through
 * Robolectric's package manager and LockProvider, and draw patterns with touch events. Most
 * helpers end by idling the main looper so the work they post has run before the test asserts, and
 * waitFor keeps idling for results that need more than one pass.
 */
package com.alsatec.privatesystem.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alsatec.privatesystem.FreshSingletons;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternView;
import com.alsatec.privatesystem.applock.pattern.SecurityQuestion;
import com.alsatec.privatesystem.applock.pattern.SecurityQuestionDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the lock screens: the app's start, a drawn pattern, waiting for the store. */
public final class LockTestSupport {

    private LockTestSupport() {
    }

    /** A new start of the app within a test: its singletons are made again, as in a new process. */
    public static void resetSingletons() {
        new FreshSingletons().onSetupApplicationState();
    }

    public static SecurityQuestion firstQuestion() {
        SecurityQuestionDao dao = new SecurityQuestionDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Opens the DAO and takes the first stored question; an empty question list throws here.
        return dao.getQuestions().get(0);
    }

    /** A later start: the splash was passed and a password with a security question is kept. */
    public static void seedPassword(int unlockMode, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so first_run false and the unlock mode are stored before
        // any launch that follows.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", false).putInt("unlock_mode", unlockMode).commit();
        LockSettingsManager store = LockSettingsManager.getInstance(app);
        store.open();
        // The password is kept only as the result of PasswordHasher.hashPattern, tied to the first
        // security question's id.
        store.insertRecord(new LockSettings(0, PasswordHasher.hashPattern(password), firstQuestion().getId(), null, "rex"));
    }

    /** Starts the manifest's launcher entry (the enabled alias) as the launcher does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // resolveActivity yields null when nothing matches the intent, and this line then throws.
        ActivityInfo entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The intent names the resolved entry, which may be an alias, while the class built is its
        // targetActivity when that is set.
        intent.setClassName(app, entry.name);
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(
                entry.targetActivity != null ? entry.targetActivity : entry.name);
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(target, intent);
        controller.setup();
        // setup runs create, start and resume; idling afterwards lets work posted during them
        // finish before the controller is returned.
        idle();
        return controller;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the lock store loads in AsyncTasks). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall time; each round idles the looper, checks the
        // condition, then sleeps 20 ms so background work can move on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // Fails the test once the deadline has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Drags a finger over the dots (0..8, row by row) and lifts it. */
    public static void drawPattern(PatternView view, int... cells) {
        // The dots form a centred square three cells wide, sized by the shorter side. For a
        // 300x400 view the cell is 100, left is 0 and top is 50, so dot 4 lands at x 0 + 1.5*100 =
        // 150 and y 50 + 1.5*100 = 200.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2f;
        float top = (view.getHeight() - 3 * cell) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + (cells[i] % 3 + 0.5f) * cell;
            float y = top + (cells[i] / 3 + 0.5f) * cell;
            // The first dot presses down and later dots move; event times rise by one ms per dot,
            // and the up event comes one ms after the last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Installs an app with a launcher activity <pkg>.Main into the package manager. */
    public static void installLauncherApp(String pkg, String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        // The launcher activity is named pkg.Main, and its MAIN/LAUNCHER filter lets
        // launcher-intent queries find it.
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Adds a row to LockProvider, as the lock list does. */
    public static void lockApp(String pkg, int state, int priority) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("appname", pkg);
        values.put("state", state);
        values.put("priority", priority);
        // The row goes in through the content resolver, so LockProvider's insert runs just as it
        // does for the app.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                com.alsatec.privatesystem.applock.data.LockProvider.CONTENT_URI, values);
    }

    /** The lock state LockProvider keeps for a package, or -1 when it has no row. */
    public static int lockState(String pkg) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.alsatec.privatesystem.applock.data.LockProvider.CONTENT_URI, null, "appname=?", new String[]{pkg}, null);
        try {
            // Only the first matching row is read.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("state")) : -1;
        } finally {
            c.close();
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id gives null here, and the click then throws.
        view.performClick();
        idle();
    }
}
