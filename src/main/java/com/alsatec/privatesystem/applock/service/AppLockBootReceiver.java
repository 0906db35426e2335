/*
 * Reacts to system broadcasts by starting the app-lock service through an explicit intent with the
 * APP_LOCK_BOOT_SERVICE action, addressed to this app's package. Boot starts the service
 * unconditionally, with packagename "applock" and isfromboot true. Unlock, connectivity and Wi-Fi
 * broadcasts start it the same way, but only when it is not already running. Package installs and
 * removals update the installed state kept by PluginDataSourceImpl, and an install also starts the
 * service with the new package's name.
 */
package com.alsatec.privatesystem.applock.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsatec.privatesystem.plugin.manager.PluginDataSourceImpl;

import java.util.List;

public class AppLockBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent it = new Intent();
            it.setAction("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE");
            it.setPackage("com.alsatec.privatesystem");
            it.putExtra("packagename", "applock");
            it.putExtra("isfromboot", true);
            context.startService(it);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // strip the "package:" scheme prefix
            String packageName = intent.getDataString().trim().substring(8);
            // For data "package:com.example.app", removing the eight-character prefix leaves
            // "com.example.app".
            PluginDataSourceImpl.getInstance(context).markInstalledByPackage(packageName);
            Intent it = new Intent();
            it.setAction("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE");
            it.setPackage("com.alsatec.privatesystem");
            it.putExtra("packagename", packageName);
            context.startService(it);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The same eight-character "package:" prefix is dropped before the package is marked
            // uninstalled.
            PluginDataSourceImpl.getInstance(context).markUninstalledByPackage(intent.getDataString().trim().substring(8));
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            startBootServiceIfNotRunning(context);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            startBootServiceIfNotRunning(context);
        } else if (action.equals("android.net.wifi.RSSI_CHANGED")
                || action.equals("android.net.wifi.STATE_CHANGE")
                || action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            startBootServiceIfNotRunning(context);
        }
    }

    /**
     * Sends the same intent as the boot branch, but skips it when the service is found among the
     * running services.
     */
    private void startBootServiceIfNotRunning(Context context) {
        if (!isServiceRunning(context, ".applock.service.AppLockBootService")) {
            Intent it = new Intent();
            it.setAction("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE");
            it.setPackage("com.alsatec.privatesystem");
            it.putExtra("packagename", "applock");
            it.putExtra("isfromboot", true);
            context.startService(it);
        }
    }

    private boolean isServiceRunning(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 150 running services are examined, and an empty list counts as not running.
        List<ActivityManager.RunningServiceInfo> aList = aManager.getRunningServices(150);
        if (aList.size() <= 0) {
            return isWork;
        }
        // The service name is relative, so for the package "com.alsatec.privatesystem" the
        // compared name is "com.alsatec.privatesystem.applock.service.AppLockBootService".
        String name = context.getPackageName() + serviceName;
        for (int i = 0; i < aList.size(); i++) {
            if (aList.get(i).service.getClassName().toString().equals(name)) {
                isWork = true;
                break;
            }
        }
        Log.d("AppLockBootReceiver", "isServiceWork=" + isWork);
        return isWork;
    }

}
