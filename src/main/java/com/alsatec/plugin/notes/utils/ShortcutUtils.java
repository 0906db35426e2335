/*
 * Manages the home-screen shortcut that opens NotesMainActivity with start type
 * "shutcut_editnote". createShortcut asks the launcher through the install broadcast.
 * shortcutExists and updateShortcutTitle query the launcher's favorites content provider.
 * getFavoritesUri finds that provider's authority in three steps: a provider guarded by the
 * launcher READ_SETTINGS permission, then the current home app's own permission, then a built-in
 * authority chosen by SDK level. Lookup failures are swallowed and turn into an empty string,
 * false, or no change.
 */
package com.alsatec.plugin.notes.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.plugin.notes.NotesMainActivity;

import java.util.List;

public class ShortcutUtils {

    /**
     * iconId must be a drawable resource of the given context's package.
     */
    public static void createShortcut(Context context, String title, int iconId) {
        Intent createShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        createShortcut.putExtra("duplicate", false); // 不重复创建快捷方式
        createShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); // 快捷方式名称
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconId);
        createShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // The launched intent carries the Start_Type extra that the LIKE filters in shortcutExists
        // and updateShortcutTitle search for.
        Intent shortcutIntent = createLauncherIntent(context, NotesMainActivity.class);
        createShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(createShortcut); // 广播发送创建快捷方式的要求
    }


    /**
     * The Start_Type extra is always "shutcut_editnote", whatever cls is passed in.
     */
    public static Intent createLauncherIntent(Context context, Class<?> cls) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(context, cls);
        shortcutIntent.putExtra("Start_Type","shutcut_editnote");
        return shortcutIntent;
    }



    private static final String READ_SETTINGS_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
    public static String getLauncherAuthority(Context ctx) {
        return findLauncherAuthority(ctx, READ_SETTINGS_PERMISSION);
    }

    /**
     * Returns the authority of the first provider whose read or write permission equals permission
     * and whose authority contains ".launcher.settings". It returns "" for an empty permission, a
     * null package list, no match or any exception.
     */
    public static String findLauncherAuthority(Context ctx, String permission) {

        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        try {
            List<PackageInfo> packInfos = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (PackageInfo pkgInfo : packInfos) {
                ProviderInfo[] providers = pkgInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if ((permission.equals(provider.readPermission))
                                || (permission.equals(provider.writePermission))) {
                            if (!TextUtils.isEmpty(provider.authority)
                                    && provider.authority
                                    .contains(".launcher.settings")) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * A row matches only if its stored intent text contains both values. For example, startType
     * "shutcut_editnote" becomes the pattern "%shutcut_editnote%". Any exception yields false.
     */
    public static boolean shortcutExists(Context ctx, String packageName, String startType) {
        String where = "intent LIKE ? AND intent LIKE ?";
        String[] whereArgs = new String[]{"%" + packageName + "%", "%" + startType + "%"};
        boolean isShortcutExist = false;
        ContentResolver cr = null;
        Cursor c = null;
        try {
            Uri uri = getFavoritesUri(ctx);
            cr = ctx.getContentResolver();
            c = cr.query(uri, null, where, whereArgs, null);
            Log.d("ShortCutUtils", "isShortCutExist: " + c.getCount());
            if (c != null && c.getCount() > 0) {
                isShortcutExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return isShortcutExist;
    }

    public static Uri getFavoritesUri(Context context) {
        StringBuilder uriBuilder = new StringBuilder();
        String authority = getLauncherAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            //按当前桌面的包名查找
            authority = getAuthorityFromPermission(context, getHomePackageName(context) + ".permission.READ_SETTINGS");
        }
        Log.d("ShortCutUtils", "getUriFromLauncher: " + authority);
        uriBuilder.append("content://");
        // Reached only when neither permission search found a provider.
        if (TextUtils.isEmpty(authority)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // android 2.2以前
                uriBuilder.append("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // android 4.4以前
                uriBuilder.append("com.android.launcher2.settings");
            } else {// android 4.4及以后
                uriBuilder.append("com.android.launcher3.settings");
            }
        } else {
            uriBuilder.append(authority);
        }
        uriBuilder.append("/favorites?notify=true");
        return Uri.parse(uriBuilder.toString());
    }

    /**
     * Unlike findLauncherAuthority, this accepts the first provider whose read or write permission
     * equals permission, without checking the authority's name. For one hard-coded launcher
     * permission, a second pair of fixed strings is also accepted.
     */
    public static String getAuthorityFromPermission(Context context, String permission) {
        Log.d("ShortCutUtils", "getAuthorityFromPermission: permission = " + permission);
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        try {
            List<PackageInfo> packInfos = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if ((permission.equals(provider.readPermission))
                                || (permission.equals(provider.writePermission))) {
                            return provider.authority;
                        }
                        if (permission.equals("com.steroid.launcher.permission.READ_SETTINGS")) {
                            if ("com.android.launcher3.around.permission.READ_SETTINGS".equals(provider.authority)
                                    || "com.android.launcher3.around.permission.WRITE_SETTINGS".equals(provider.writePermission)) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves the default HOME activity. It returns "" when nothing resolves or when the result
     * is the system package "android", so no permission name is built from it.
     */
    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName.equals("android") ? "" : resolveInfo.activityInfo.packageName : "";
    }



    /**
     * Finds the first favorites row whose intent matches both filters and writes the new title
     * into it. Column 0 of that row is read as its index. notifyChange then tells the provider's
     * observers that the favorites changed. If there is no match, nothing is updated and the
     * method only logs.
     */
    public static void updateShortcutTitle(Context context, String title, String packageName, String startType) {
        String where = "intent LIKE ? AND intent LIKE ?";
        String[] whereArgs = new String[]{"%" + packageName + "%", "%" + startType + "%"};
        try {
            Uri uri = getFavoritesUri(context);
            Cursor query = context.getContentResolver().query(uri, null, where, whereArgs, null);
            Log.i("xxx", "query result: " + query);
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                int index = query.getInt(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", title);
                Uri specifyShortcutUri = Uri.parse(uri.toString() + "/favorites/" + index + "?notify=true");
                int update = context.getContentResolver().update(specifyShortcutUri, contentValues, where, whereArgs);
                context.getContentResolver().notifyChange(uri, null);
                Log.i("xxx", "update ok: affected " + update + ",index is" + index);
            } else {
                Log.i("xxx", "update result failed");
            }
            if (query != null && !query.isClosed()) {
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("xxx", "update shortcut icon,get errors:" + e.getMessage());
        }
    }

}
