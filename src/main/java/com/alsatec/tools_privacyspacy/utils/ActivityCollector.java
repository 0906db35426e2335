package com.alsatec.tools_privacyspacy.utils;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    public static List<AppCompatActivity> activities = new ArrayList<>();

    public static void addActivity(AppCompatActivity compatActivity) {
        Log.d("ActivityCollector","addActivity: compatActivity=" +
                compatActivity.getClass().getName());
        String className = compatActivity.getClass().getName();
        if ("com.alsatec.privatesystem.applock.ui.UnlockActivity".equals(className)
                || "com.alsatec.privatesystem.theme.LockThemeActivity".equals(className)) {
            activities.add(compatActivity);
        }
    }

    public static void removeActivity(AppCompatActivity compatActivity) {
        Log.d("ActivityCollector","removeActivity: compatActivity=" +
                compatActivity.getClass().getName());
        if (activities.contains(compatActivity)) {
            activities.remove(compatActivity);
        }
    }

    public static void finishLockActivities() {
        try {
            for (AppCompatActivity compatActivity : activities) {
                Log.d("ActivityCollector", "removeSpecificActivity: compatActivity=" +
                        compatActivity.getClass().getName());
                String className = compatActivity.getClass().getName();
                if ("com.alsatec.privatesystem.applock.ui.UnlockActivity".equals(className)
                        || "com.alsatec.privatesystem.theme.LockThemeActivity".equals(className)) {
                    compatActivity.finish();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
