package com.alsatec.tools_privacyspacy.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class ForegroundAppUtils {
    public static boolean enabled = false;

    public static String getForegroundPackage(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return getPackageFromUsageStats(context);
        } else {
            return getPackageFromActivityManager(context);
        }
    }
    /**
     * Use UsageStatsManager to get foreground app for API21+
     * @param context
     * @return
     */

    public static String getPackageFromUsageStats(Context context){
        String currentapp = null;
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents mUsageEvents = mUsageStatsManager.queryEvents(ts - 10000, ts);
        while (mUsageEvents.hasNextEvent()) {
            mUsageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                currentapp = event.getPackageName();
            }
        }
        return currentapp;
    }


    /**
     * Use the running tasks of ActivityManager to get foreground app below API21
     * @param context
     * @return
     */

    public static String getPackageFromActivityManager(Context context){
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if((mActivityManager.getRunningTasks(1) != null)
                    && (mActivityManager.getRunningTasks(1).get(0) != null)){
            ComponentName componentName = mActivityManager.getRunningTasks(1).get(0).topActivity;
            if(componentName != null){
                return componentName.getPackageName();
            }
        }
        return null;
    }
}
