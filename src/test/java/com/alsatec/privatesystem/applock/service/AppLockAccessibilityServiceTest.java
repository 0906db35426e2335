/*
 * Checks that the manifest declares AppLockAccessibilityService the way accessibility services are
 * found. It checks that a window event records the foreground package in the service's static
 * currentPackage. It also checks that the "more" menu of AppLockActivity drops one entry once this
 * app's own service is among the enabled accessibility services. The menu is read back by
 * searching every window that Robolectric's window manager holds.
 */
package com.alsatec.privatesystem.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.ui.AppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static com.alsatec.privatesystem.applock.LockTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The accessibility service that the lock list looks for: declared as one, and seen by the check. */
@RunWith(RobolectricTestRunner.class)
public class AppLockAccessibilityServiceTest {

    /** Opens the "more" menu and counts its entries. */
    private static int menuItems(AppLockActivity activity) {
        click(activity, R.id.toolbar_take_media);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The count stays -1 when no window holds such a list; when several do, the last one seen
        // wins.
        int count = -1;
        for (View v : windows.getViews()) {
            ListView menu = findList(v);
            // The activity's own list, android.R.id.list, is skipped so only the menu's list
            // counts.
            if (menu != null && menu != activity.findViewById(android.R.id.list)) {
                count = menu.getAdapter().getCount();
            }
        }
        return count;
    }

    /**
     * A depth-first search that returns the first ListView in the tree, or null when there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void declaredAsAccessibilityServiceAndSeenByTheLockList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed for serviceInfo.metaData to be filled in; the intent is limited
        // to this package.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // Only the first result is checked, so at least one service must be found.
        assertEquals(AppLockAccessibilityService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, found.get(0).serviceInfo.permission);
        assertTrue(found.get(0).serviceInfo.metaData.containsKey(AccessibilityService.SERVICE_META_DATA));

        // Only create runs, with no bind, and onAccessibilityEvent is called directly.
        ServiceController<AppLockAccessibilityService> connected = Robolectric.buildService(AppLockAccessibilityService.class).create();
        AppLockAccessibilityService service = connected.get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        service.onAccessibilityEvent(event);
        // currentPackage is static, so it is read from the class rather than from the instance.
        assertEquals("com.example.mail", AppLockAccessibilityService.currentPackage);

        // The app lock is switched on, synchronously by commit, before the activity is built.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putBoolean("enable_app_lock", true).commit();
        ShadowAccessibilityManager accessibility = Shadow.extract(app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        ResolveInfo otherApp = new ResolveInfo();
        otherApp.serviceInfo = new android.content.pm.ServiceInfo();
        otherApp.serviceInfo.packageName = "com.example.reader";
        otherApp.serviceInfo.name = "com.example.reader.ReaderService";
        otherApp.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // The enabled service belongs to another package, built from a ResolveInfo with its own
        // ServiceInfo and ApplicationInfo, so it does not count as this app's service.
        AccessibilityServiceInfo other = new AccessibilityServiceInfo(otherApp, app);
        accessibility.setEnabledAccessibilityServiceList(Collections.singletonList(other));
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertEquals(2, menuItems(activity)); // lock time and the power-saving (accessibility) entry

        // Now the service resolved from this app's manifest is enabled, and a newly built activity
        // shows one entry fewer.
        accessibility.setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo(found.get(0), app)));
        activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertEquals(1, menuItems(activity));
        connected.destroy(); // the system ends the service, and no front package stays behind
    }
}
