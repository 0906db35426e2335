/*
 * Checks the plugin manager's New and Installed tabs against plugin data served by StubServerRule.
 * IO work runs synchronously, and the computation scheduler is handed to a TestScheduler, so
 * delayed table reloads happen only when settle advances it. installPlugin fakes an installed
 * package with the default-action filter that plugins answer. The tests cover reaching the manager
 * from Home after unlocking, sorting plugins into tabs by installed package, the empty state and a
 * tap that fetches the list, and downloading a new plugin or opening its store page. They also
 * cover package add and remove broadcasts, icon loads racing in recycled rows, opening an
 * installed plugin, and updating an older one.
 */
package com.alsatec.privatesystem.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.applock.LockTestSupport;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.plugin.adapter.PluginInstallAdapter;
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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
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
    /**
     * One server serves the whole class, and server.stored lets a test read what was sent to it.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    /**
     * These package names match plugins in the served list, whose titles are Cleaner and Weather.
     */
    public static final String CLEANER = "com.example.plugin.cleaner";
    static final String WEATHER = "com.example.plugin.weather";

    /** The reload of the plugin table waits 300 ms on the computation scheduler: this clock runs it. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // Every IO scheduler becomes immediate and every computation scheduler becomes clock;
        // tearDown resets both.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        StorageUtils.init();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
    }

    /** Installs a plugin package whose activity answers action.intent.DEFAULT, as plugins do. */
    public static void installPlugin(String pkg, String label, int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // versionCode is what the server's version is compared with: the tests below expect no
        // new-version tag at 3 and the tag at 1.
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // A MainActivity component gives the package something to resolve. Its filter carries
        // CATEGORY_DEFAULT because implicit startActivity intents only match filters that have
        // that category.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("action.intent.DEFAULT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Lays the screen out, then lets the reloads of the plugin table, 300 ms later, reach it. */
    private void settle() {
        // Each round runs main-looper tasks due within 100 ms, then advances clock by 300 ms so
        // any reload waiting on it fires. The second round catches a reload scheduled during the
        // first, and the closing idle delivers the results.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(PluginManagerActivity activity, int id) {
        // Measuring and laying out at exactly 1080x1920 makes the RecyclerView create its row
        // views, which getChildAt and clickRow then read.
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the manager on an empty database and taps its empty screen, which fetches the list. */
    PluginManagerActivity openAndFetch() {
        // With nothing stored, the New page shows its empty state. Clicking the list's parent page
        // starts the fetch.
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();
        ((View) activity.findViewById(R.id.plugin_new_list).getParent()).performClick();
        settle();
        return activity;
    }

    /** A later start (PIN 1234 kept): the launcher entry, the PIN typed on its keypad. */
    private static Activity unlockWithPin() throws Exception {
        LockTestSupport.resetSingletons();
        LockTestSupport.seedPassword(2, "1234");
        Activity activity = LockTestSupport.launch(LockTestSupport.launcherIntent()).get();
        // waitFor holds until the keypad exists and the forgot-password button is visible, that
        // is, until the screen is ready for the kept PIN.
        LockTestSupport.waitFor(() -> activity.findViewById(R.id.num_1) != null
                && activity.findViewById(R.id.btn_forget_password).getVisibility() == View.VISIBLE);
        int[] keys = {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4};
        // The digits 1, 2, 3 and 4 are typed as the seeded PIN. The caller then reads the Home
        // intent that this unlock starts.
        for (int key : keys) {
            LockTestSupport.click(activity, key);
        }
        return activity;
    }

    @Test
    public void listFromServerIsKeptAndSortedIntoTabsByInstalledPackage() throws Exception {
        // CLEANER is installed before the fetch, so it lands in Installed and only WEATHER stays
        // in New.
        installPlugin(CLEANER, "Cleaner app", 3);
        // the app's start: the launcher entry, unlocked with the kept PIN, opens Home
        Activity unlock = unlockWithPin();
        Intent toHome = shadowOf(unlock).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // Home fetches the plugin list from the server at its start; its drawer opens the manager
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        settle();
        // The first body stored under v1.0 must carry head_info, which shows that Home called the
        // server at its start.
        assertTrue(server.stored("v1.0").get(0).containsKey("head_info"));
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_plugin, 0);
        // The drawer item's effect is read only after 300 ms of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(home).getNextStartedActivity();
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class, intent).setup().get();
        settle();

        RecyclerView newList = list(activity, R.id.plugin_new_list);
        RecyclerView installedList = list(activity, R.id.plugin_installed_list);
        assertEquals(1, newList.getAdapter().getItemCount());
        // New shows the server's title, while Installed shows the package's own label, Cleaner
        // app, not the server's Cleaner.
        assertEquals("Weather", ((TextView) newList.getChildAt(0).findViewById(R.id.plugin_item_title)).getText().toString());
        assertEquals(1, installedList.getAdapter().getItemCount());
        assertEquals("Cleaner app", ((TextView) installedList.getChildAt(0).findViewById(R.id.plugin_item_title)).getText().toString());
        // Both plugins are kept in the local data source whichever tab they show in.
        assertEquals(2, PluginDataSourceImpl.getInstance(activity).getAllPluginItems().size());
    }

    @Test
    public void withNoDataTheEmptyStateSaysSoAndATapFetchesTheList() {
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();
        View newPage = (View) activity.findViewById(R.id.plugin_new_list).getParent();
        View installedPage = (View) activity.findViewById(R.id.plugin_installed_list).getParent();
        TextView emptyText = newPage.findViewById(R.id.plugin_empty_text);
        // With nothing loaded, the New page's empty text asks the user to connect and refresh.
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(activity.getString(R.string.plugin_connect_and_refresh), emptyText.getText().toString());

        newPage.performClick();
        settle();
        assertEquals(View.GONE, emptyText.getVisibility());
        // After the fetch both served plugins are in New, since nothing is installed.
        assertEquals(2, list(activity, R.id.plugin_new_list).getAdapter().getItemCount());
        // loaded, but nothing installed: the Installed tab says that instead
        assertEquals(activity.getString(R.string.plugin_manager_install_emputy),
                ((TextView) installedPage.findViewById(R.id.plugin_empty_text)).getText().toString());
    }

    /** The cleaner's package broadcast, as the system delivers it to the manifest's receivers. */
    private static void packageBroadcast(Context context, String action) {
        // The package: URI names CLEANER. Every receiver matching the intent is called directly on
        // this thread, in place of a real broadcast.
        Intent intent = new Intent(action, Uri.parse("package:" + CLEANER));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(context, intent);
        }
    }

    /** The row of the list whose title is the given text, clicked. */
    private static void clickRow(RecyclerView list, String title) {
        // Only children already laid out are searched, so the list must have gone through list()
        // first; a missing title fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.plugin_item_title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void newPluginIsDownloadedAndInstalledOrItsStorePageOpens() throws Exception {
        PluginManagerActivity activity = openAndFetch();
        RecyclerView newList = list(activity, R.id.plugin_new_list);

        // downloadtype "market": the APK is downloaded, and its completion starts the installer
        clickRow(newList, "Cleaner");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one download request is recorded, and the test reads its URI and destination.
        assertEquals(1, shadowDownloads.getRequestCount());
        DownloadManager.Request request = shadowDownloads.getRequest(0);
        assertEquals("http://plugins.example:8080/download/cleaner.apk", shadowOf(request).getUri().toString());
        // The destination must end in the same APK file name as the download URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/cleaner.apk"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The request is marked successful first. The completion broadcast then names download id
        // 0L for the one request made.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // The installer is read from the application's record of started activities, not from the
        // activity's.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertNotNull(installer.getData());
        // the installed plugin moves to the Installed tab when the manager opens again, and back when removed
        installPlugin(CLEANER, "Cleaner app", 3);
        packageBroadcast(activity, Intent.ACTION_PACKAGE_ADDED);
        // Each check builds a new manager, so the tab split is read as loaded after the broadcast.
        PluginManagerActivity again = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();
        assertEquals(1, list(again, R.id.plugin_installed_list).getAdapter().getItemCount());
        // Removing the package and sending ACTION_PACKAGE_REMOVED must bring CLEANER out of
        // Installed on the next open.
        shadowOf(activity.getPackageManager()).removePackage(CLEANER);
        packageBroadcast(activity, Intent.ACTION_PACKAGE_REMOVED);
        PluginManagerActivity removed = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        settle();
        assertEquals(0, list(removed, R.id.plugin_installed_list).getAdapter().getItemCount());

        // another download type: the plugin's store page opens
        clickRow(newList, "Weather");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + WEATHER, market.getDataString());
        // The request count is still 1, so opening the store page made no new download.
        assertEquals(1, shadowDownloads.getRequestCount());
    }

    @Test
    public void aStorePageWithNoStoreAppLeavesTheManagerOpen() {
        PluginManagerActivity activity = openAndFetch();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, and
        // the manager must survive that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles market links
        clickRow(list(activity, R.id.plugin_new_list), "Weather");
        assertTrue(!activity.isFinishing());
    }

    private static PluginItem plugin(String pkg, String iconPath) {
        // Builds an item titled with its package name, with equal version and local version.
        PluginItem item = new PluginItem();
        item.setTitle(pkg);
        item.setPackageName(pkg);
        item.setIconPath(iconPath);
        item.setVersion(1);
        item.setLocalVersion(1);
        return item;
    }

    @Test
    public void aRowReboundToAnInstalledPluginKeepsItsIconOverTheEarlierRowsLoad() throws Exception {
        // A plain Activity hosts the adapter directly, without the manager screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(host.getFilesDir(), "weather.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Drawable installedIcon = new ColorDrawable(Color.GREEN);
        // Only CLEANER has an application icon in the package manager. WEATHER's icon has to come
        // from the PNG file at its path.
        shadowOf(host.getPackageManager()).setApplicationIcon(CLEANER, installedIcon); // installed
        PluginInstallAdapter adapter = new PluginInstallAdapter(host);
        adapter.setItems(Arrays.asList(plugin(WEATHER, png.getPath()), plugin(CLEANER, "")));
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        parent.addView(row.itemView);
        // Binding the same holder to WEATHER and then to CLEANER starts a load by path and then
        // reuses the row. The icon from the last bind must win.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // recycled before the icon by path has loaded
        ImageView icon = row.itemView.findViewById(R.id.plugin_item_icon);
        for (int i = 0; i < 20; i++) { // laid out, so the load by path runs and lands
            parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 1080, 1920);
            parent.getViewTreeObserver().dispatchOnPreDraw();
            // Real sleeps give a background image load time to finish, and the main looper is
            // idled after each so the result is delivered. Twenty rounds of 50 ms allow about one
            // second.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // assertSame requires the exact installed drawable, not a bitmap loaded from the file.
        assertSame(installedIcon, icon.getDrawable());
    }

    @Test
    public void installedPluginOpensByItsFirstAction() throws Exception {
        installPlugin(CLEANER, "Cleaner app", 3);
        PluginManagerActivity activity = openAndFetch();
        RecyclerView installedList = list(activity, R.id.plugin_installed_list);
        // With versionCode 3 installed, the row has no new-version tag.
        assertEquals(View.GONE, installedList.getChildAt(0).findViewById(R.id.plugin_item_new_version_tag).getVisibility());
        clickRow(installedList, "Cleaner app");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The plugin is opened by the action action.intent.CLEAN, restricted to its package, and
        // the manager then finishes.
        assertEquals("action.intent.CLEAN", open.getAction());
        assertEquals(CLEANER, open.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedPluginOlderThanTheServersIsUpdated() throws Exception {
        installPlugin(CLEANER, "Cleaner app", 1);
        PluginManagerActivity activity = openAndFetch();
        RecyclerView installedList = list(activity, R.id.plugin_installed_list);
        // With versionCode 1 the tag shows, and a click starts a download instead of opening the
        // plugin, leaving the manager open.
        assertEquals(View.VISIBLE, installedList.getChildAt(0).findViewById(R.id.plugin_item_new_version_tag).getVisibility());
        clickRow(installedList, "Cleaner app");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(!activity.isFinishing());
    }
}
