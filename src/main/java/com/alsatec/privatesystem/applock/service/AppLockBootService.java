/*
 * Polls the foreground app every 500 ms on the main thread while watching is set. Each
 * onStartCommand starts or stops that loop according to the protection pref. Each check ages the
 * apps that were let through and relocks those away for lock_time minutes or more by writing state
 * 1. Then, when the front app has changed, the check hides a lock that no longer applies and
 * either lets the new app through or shows the lock. Unlock results arrive as start intents, and a
 * successful unlock moves the locked package into the let-through map.
 */
package com.alsatec.privatesystem.applock.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alsatec.privatesystem.applock.data.LockProvider;
import com.alsatec.privatesystem.applock.ui.AppLockPopupView;
import com.alsatec.privatesystem.applock.ui.FingerHideActivity;
import com.alsatec.privatesystem.peep.camera.SecretCameraFragment;
import com.alsatec.tools_privacyspacy.utils.ForegroundAppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app lock. While protection is on (AppLockPrefs.enable_app_lock) it watches the app in the
 * front; when a locked app comes up it shows the lock over it: AppLockPopupView for pattern and
 * PIN, FingerHideActivity for the fingerprint modes.
 * <p>
 * Actions: com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE (start watching; extras packagename,
 * isfromboot, latertime), ACTION_START_UNLOCK_ACTIVITY (start_type "privacysystem": a grace pass
 * for the next app this app opens), ACTION_UNLOCK_VERIFY_UPDATE (unlock_feedback 2 = unlocked,
 * 3 = too many wrong tries, 99 = back).
 */
public class AppLockBootService extends Service {
    private static final String TAG = "AppLockBootService";
    /**
     * A locked app can sit in front for up to this long before its lock appears.
     */
    private static final long CHECK_INTERVAL = 500;

    /**
     * onStartCommand also runs on the main thread, so these fields are only touched from one
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against posting the runnable twice when several start commands arrive.
     */
    private boolean watching;
    /**
     * The last front app seen; the lock decision runs only when this changes.
     */
    private String lastPackage;
    /**
     * The app whose lock is showing, or null when no lock is showing.
     */
    private String lockedPackage;
    private boolean gracePass;
    /** unlocked apps let through: package -> the time it left the front (0 while in front) */
    private Map<String, Long> passed = new HashMap<>();

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // The runnable reposts itself only while watching is set; onDestroy and a start with
            // protection off clear the flag and remove the pending post.
            if (watching) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which leads only to the protection check.
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand action:" + action);
        if ("ACTION_START_UNLOCK_ACTIVITY".equals(action)) {
            gracePass = true;
        } else if ("ACTION_UNLOCK_VERIFY_UPDATE".equals(action)) {
            // A missing extra gives 0, which matches no case and is ignored.
            onUnlockFeedback(intent.getIntExtra("unlock_feedback", 0));
        }
        // Protection is read on every start command, so turning the pref off takes effect on the
        // next start intent, not through polling.
        if (isProtectionOn()) {
            if (!watching) {
                watching = true;
                handler.post(checkRunnable);
            }
        } else {
            watching = false;
            handler.removeCallbacks(checkRunnable);
            // stopSelf leads to onDestroy, which also hides the popup.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        watching = false;
        handler.removeCallbacks(checkRunnable);
        AppLockPopupView.getInstance().hide();
        super.onDestroy();
    }

    private boolean isProtectionOn() {
        return getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_lock", false);
    }

    private int getLockTime() {
        // Minutes, as used in checkForegroundApp; the default 0 relocks an app on the first check
        // after it leaves the front.
        return getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getInt("lock_time", 0);
    }

    private void onUnlockFeedback(int feedback) {
        Log.d(TAG, "onUnlockFeedback:" + feedback + " pkg:" + lockedPackage);
        switch (feedback) {
            case 2:
                AppLockPopupView.getInstance().reportUnlock();
                AppLockPopupView.getInstance().hide();
                if (lockedPackage != null) {
                    // 0 marks the unlocked app as being in front, so its away time has not
                    // started.
                    passed.put(lockedPackage, 0L);
                }
                lockedPackage = null;
                break;
            case 3:
                // The lock stays shown and lockedPackage is kept.
                SecretCameraFragment.takePicture(this);
                break;
            case 99:
                AppLockPopupView.getInstance().hide();
                lockedPackage = null;
                break;
        }
    }

    private String getForegroundPackage() {
        // The package reported by the accessibility service is preferred; ForegroundAppUtils is
        // asked only when that is null.
        String pkg = AppLockAccessibilityService.currentPackage;
        return pkg != null ? pkg : ForegroundAppUtils.getForegroundPackage(this);
    }

    private void checkForegroundApp() {
        String pkg = getForegroundPackage();
        if (pkg == null) {
            pkg = lastPackage; // no foreground event lately: the app last seen is still in front
        }
        boolean ownScreen = getPackageName().equals(pkg);
        long now = System.currentTimeMillis();
        // apps let through lock again once they have been away for the lock time (this app's own
        // screens, its lock screen among them, are not away)
        Iterator<Map.Entry<String, Long>> it = passed.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // The front app's away timer is reset.
            if (entry.getKey().equals(pkg)) {
                entry.setValue(0L);
            } else if (entry.getValue() == 0L && !ownScreen) {
                entry.setValue(now);
            }
            // For example, lock_time 5 gives 300000 ms, so an app that left at time t relocks on
            // the first check at or after t + 300000; with lock_time 0, the same check that starts
            // the timer relocks the app.
            if (entry.getValue() != 0L && now - entry.getValue() >= getLockTime() * 60000L) {
                // State 3 goes back to 1, and removing the entry means the app's next return shows
                // the lock.
                setLockState(entry.getKey(), 1);
                it.remove();
            }
        }
        if (pkg == null || pkg.equals(lastPackage)) {
            return;
        }
        lastPackage = pkg;
        // When the user moves to another app, the lock for the old one is dropped; this app's own
        // screens don't count as moving away.
        if (lockedPackage != null && !pkg.equals(lockedPackage) && !ownScreen) {
            AppLockPopupView.getInstance().hide();
            lockedPackage = null;
        }
        // isLocked asks the provider on each change of front app, so edits to the table apply
        // without a restart.
        if (ownScreen || passed.containsKey(pkg) || !isLocked(pkg)) {
            gracePass = gracePass && ownScreen; // the pass ends with the first other app
            return;
        }
        // The first locked app after a grace pass joins the let-through map without a lock and
        // then ages like an unlocked app.
        if (gracePass) {
            gracePass = false;
            passed.put(pkg, 0L);
            return;
        }
        showLock(pkg);
    }

    private boolean isLocked(String pkg) {
        Cursor cursor = getContentResolver().query(LockProvider.CONTENT_URI, null, "appname=? AND state>0",
                new String[]{pkg}, null);
        // A row in state 1 or 3 both count as locked.
        boolean locked = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return locked;
    }

    private void setLockState(String pkg, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Only rows that are already locked change, so a row set to 0 stays unlocked.
        getContentResolver().update(LockProvider.CONTENT_URI, values, "appname=? AND state>0", new String[]{pkg});
    }

    private void showLock(String pkg) {
        Log.d(TAG, "showLock:" + pkg);
        lockedPackage = pkg;
        LockModeManager.getInstance().getUnlockMode(this);
        if (LockModeManager.getInstance().isFingerprintMode()) {
            Intent intent = new Intent(this, FingerHideActivity.class);
            intent.putExtra("packagename", pkg);
            // The service is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AppLockPopupView.getInstance().show(this, pkg);
        }
    }
}
