package com.alsatec.privatesystem;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualelor.romcenter.ROMCenter;

import java.util.ArrayList;
import java.util.List;

public class FineApplication extends Application {

    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The ROM center client delivers through a Handler of the thread that inits it: the main thread.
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
     * Keeps the activity until it is destroyed.
     */
    public static void registerActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
