package com.alsatec.privatesystem.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.plugin.manager.PluginDataSourceImpl;
import com.alsatec.tools.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import stubserver.StubServerRule;

/**
 * The plugin manager's jobs against the plugin list of the backend stand-in (stubdata.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerActivityTest {
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    static final String CLEANER = "com.example.plugin.cleaner";

    /** The reload of the plugin table waits 300 ms on the computation scheduler: this clock runs it. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        clearInstance(PluginDataSourceImpl.class);
        StorageUtils.init();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        clearInstance(PluginDataSourceImpl.class);
    }

    /** The data source is a process-wide singleton; each test has a new application and storage. */
    static void clearInstance(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Installs a plugin package whose activity answers action.intent.DEFAULT, as plugins do. */
    static void installPlugin(String pkg, String label, int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("action.intent.DEFAULT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Lays the screen out, then lets the reload of the plugin table, 300 ms later, reach it. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(PluginManagerActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the manager on an empty database and taps its empty screen, which fetches the list. */
    PluginManagerActivity openAndFetch() {
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();
        ((View) activity.findViewById(R.id.plugin_new_list).getParent()).performClick();
        settle();
        return activity;
    }

    @Test
    public void listFromServerIsKeptAndSortedIntoTabsByInstalledPackage() throws Exception {
        installPlugin(CLEANER, "Cleaner app", 3);
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();

        // no data yet: the empty state says so, and a tap on it fetches the list
        View newPage = (View) activity.findViewById(R.id.plugin_new_list).getParent();
        TextView emptyText = newPage.findViewById(R.id.plugin_empty_text);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(activity.getString(R.string.plugin_connect_and_refresh), emptyText.getText().toString());
        newPage.performClick();
        settle();

        assertTrue(server.stored("v1.0").get(0).containsKey("head_info"));
        RecyclerView newList = list(activity, R.id.plugin_new_list);
        RecyclerView installedList = list(activity, R.id.plugin_installed_list);
        assertEquals(View.GONE, emptyText.getVisibility());
        assertEquals(1, newList.getAdapter().getItemCount());
        assertEquals("Weather", ((TextView) newList.getChildAt(0).findViewById(R.id.plugin_item_title)).getText().toString());
        assertEquals(1, installedList.getAdapter().getItemCount());
        assertEquals("Cleaner app", ((TextView) installedList.getChildAt(0).findViewById(R.id.plugin_item_title)).getText().toString());
        assertEquals(2, PluginDataSourceImpl.getInstance(activity).getAllPluginItems().size());
    }
}
