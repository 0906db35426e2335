/*
 * Sets up process-wide services in a fixed order: the crash hook first, then the ROM center
 * client, then an activity lifecycle listener. Activities are added to a static list by
 * registerActivity and removed by the listener once they are destroyed, so the list holds only
 * registered activities that still exist.
 */
package com.alsatec.privatesystem;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.qualelor.romcenter.ROMCenter;

import java.util.ArrayList;
import java.util.List;

public class FineApplication extends Application {

    /**
     * The contains check in registerActivity keeps each activity here only once; removing an
     * activity that was never registered changes nothing.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The hook goes in before ROMCenter init, so a crash during that init is kept as well.
        installCrashHook();
        // The ROM center client delivers through a Handler of the thread that inits it: the main thread.
        // It also posts a crash kept by the hook on an earlier run.
        ROMCenter.initROMCenter(this, getPackageName(), getString(R.string.plugin_channel_info));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Keeps an uncaught crash in prefs "Report" (crash, crashflag) for ROMCenter to post on the next
     * start, then hands it on to the handler that was set before.
     */
    private void installCrashHook() {
        // The handler in place before this one is captured, so the crash still reaches it after it
        // has been stored.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // commit writes synchronously rather than queueing like apply, so the report is on
                // disk before the process can end.
                getSharedPreferences("Report", MODE_PRIVATE).edit()
                        .putString("crash", Log.getStackTraceString(e))
                        .putBoolean("crashflag", true)
                        .commit();
                // With no earlier handler, the crash is only stored.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Keeps the activity until it is destroyed.
     */
    public static void registerActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
