/*
 * Keeps one shared list of locked apps that can still be launched. getLockedAppCount rebuilds it
 * from the LockProvider rows and swaps it in, and getApps returns that list until the next count.
 */
package com.alsatec.privatesystem.applock.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The locked apps shown on the home cards, read from LockProvider on each count.
 */
public class AppLockData {
    private static AppLockData instance;
    private List<AppInfo> apps = new ArrayList<>();

    public static AppLockData getInstance() {
        if (instance == null) {
            instance = new AppLockData();
        }
        return instance;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    /**
     * Reloads the locked apps that can still be launched and returns how many there are.
     */
    public int getLockedAppCount(Context context) {
        List<AppInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Cursor cursor = context.getContentResolver().query(LockProvider.CONTENT_URI, null,
                "state>?", new String[]{"0"}, "priority DESC, _id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("appname"));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageName);
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                // A package with no launcher activity is skipped, so the count can be lower than
                // the number of locked rows.
                if (infos == null || infos.isEmpty()) {
                    continue;
                }
                // Only the first launcher activity of a package is used.
                ResolveInfo info = infos.get(0);
                AppInfo app = new AppInfo();
                app.setPackageName(packageName);
                app.setClassName(info.activityInfo.name);
                app.setLabel(info.loadLabel(pm).toString());
                app.setIcon(info.loadIcon(pm));
                list.add(app);
            }
            cursor.close();
        }
        // The list is replaced, not cleared, so a list taken earlier from getApps keeps its old
        // contents.
        apps = list;
        return apps.size();
    }
}
