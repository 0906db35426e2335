/*
 * Drives HomeActivity the way the app starts it: the launcher entry opens the unlock screen, a
 * kept pattern is drawn, and the HomeActivity intent that the unlock screen records is built with
 * Robolectric. open(), homeList and select are shared helpers; each test opens Home several times
 * in a row, because the saved preferences and singletons carry over between opens within a test
 * and the counts of starts depend on that. Network work goes to the server run by the
 * StubServerRule class rule, so tests wait by looping the main looper until posted answers are
 * handled.
 */
package com.alsatec.privatesystem.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatec.plugin.notes.view.PluginNotesLayout;
import com.alsatec.privacyfile.view.PluginFileLayout;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.AppLockLayout;
import com.alsatec.privatesystem.applock.LockTestSupport;
import com.alsatec.privatesystem.applock.pattern.PatternView;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.home.msg.HomeMsgFactory;
import com.alsatec.privatesystem.media.FileProcesseService;
import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.media.view.MeidaLayout;
import com.alsatec.privatesystem.plugin.PluginManagerActivity;
import com.alsatec.privatesystem.setting.NavSettingActivity;
import com.alsatec.privatesystem.setting.setting.SettingActivity;
import com.alsatec.privatesystem.setting.share.ShareAppDialog;
import com.alsatec.privatesystem.setting.update.VersionUpgradeAlertDialog;
import com.alsatec.tools_privacyspacy.data.store.DeviceRecordStore;
import com.alsatec.privatesystem.widget.GuidePage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServerRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * Home as the app's start opens it: launcher entry, unlock screen, the HomeActivity it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One server serves every test in the class, so any status a test changes must be put back
     * before the test ends.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    /**
     * Waits in real time, not looper time: every 20 ms it runs whatever the main looper has
     * queued, so answers posted from background threads get handled. It returns once at least
     * millis milliseconds have passed.
     */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * The app's start: the launcher entry opens the unlock screen (a pattern is kept, as after the
     * first run), the right pattern is drawn, and the HomeActivity it starts is built.
     */
    public static HomeActivity open() throws Exception {
        // Robolectric only records the activities an activity starts. The HomeActivity intent is
        // therefore taken from the unlock screen and built by hand.
        Activity unlock = unlockScreen();
        // Cells 0, 1, 2, 5 are the pattern seeded as "0&1&2&5" in unlockScreen; any other order
        // would not unlock.
        LockTestSupport.drawPattern((PatternView) unlock.findViewById(R.id.patternView), 0, 1, 2, 5);
        Intent home = shadowOf(unlock).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window so that views can
        // be measured and clicked.
        return Robolectric.buildActivity(HomeActivity.class, home).setup().visible().get();
    }

    /**
     * The launcher entry's unlock screen, ready for the kept pattern 0-1-2-5 (kept on the first call
     * of a test, while the first run is not yet passed).
     */
    public static Activity unlockScreen() throws Exception {
        // first_run defaults to true, so only the first call in a test resets the singletons,
        // grants storage read access and seeds the pattern. Later calls reuse that state, which
        // lets start counts build up over several opens.
        if (RuntimeEnvironment.getApplication().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE)
                .getBoolean("first_run", true)) {
            LockTestSupport.resetSingletons();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            LockTestSupport.seedPassword(1, "0&1&2&5");
        }
        final Activity unlock = LockTestSupport.launch(LockTestSupport.launcherIntent()).get();
        // The screen is ready to take a pattern once the hint shows text or the forget-password
        // button is shown; drawing earlier could be lost.
        LockTestSupport.waitFor(() -> unlock.findViewById(R.id.txt_lock_hint) != null
                && (((android.widget.TextView) unlock.findViewById(R.id.txt_lock_hint)).getText().length() > 0
                || unlock.findViewById(R.id.btn_forget_password).getVisibility() == View.VISIBLE));
        return unlock;
    }

    /**
     * The 600 ms idle lets asynchronous loads fill the adapter first. The HomeFragment's view is
     * the RecyclerView itself. Measuring and laying it out at 1080 by 20000 pixels lays out every
     * item, so findViewHolderForAdapterPosition returns a holder for each position instead of null
     * for items that would be off screen.
     */
    static RecyclerView homeList(HomeActivity activity) throws InterruptedException {
        idle(600);
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Idling after the click runs the pending fragment transaction, so the guide is gone by the
     * time the caller checks.
     */
    static void closeGuide(HomeActivity activity) {
        Fragment guide = activity.getSupportFragmentManager().findFragmentByTag("appGuide");
        guide.getView().findViewById(R.id.guide_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guideShowsOnTheFirstStartOnly() throws Exception {
        HomeActivity first = open();
        ShadowLooper.idleMainLooper();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("appGuide") instanceof GuidePage);
        closeGuide(first);
        assertNull(first.getSupportFragmentManager().findFragmentByTag("appGuide"));

        // Second start in the same test: the guide was closed once, so it must not come back.
        HomeActivity second = open();
        ShadowLooper.idleMainLooper();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("appGuide"));
    }

    /**
     * A rotation or a language change builds Home again from its saved state: the guide and the
     * upgrade dialog come back once, and it is no new start for the rate message.
     */
    @Test
    public void recreatedHomeKeepsOneGuideAndOneUpgradeDialogAndIsNoNewStart() throws Exception {
        // open() counts as one start, and building a second Home from its intent counts as
        // another. If either recreate counted as a start, there would be three or four starts and
        // the rate message would show.
        Intent intent = open().getIntent();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible();
        // The test waits for the upgrade dialog first, so after the recreates it must be the
        // restored copy, not a late server answer adding another one.
        StubServerRule.idleUntil(() -> controller.get().getFragmentManager().findFragmentByTag("VersionUpgradeDialog") != null);
        controller.recreate();
        controller.recreate();
        idle(1500);
        HomeActivity home = controller.get();
        // The guide was never closed here, so the saved state restores it; exactly one means
        // onCreate did not add a second copy on top of the restored one.
        assertEquals(1, MediaTestSupport.fragmentsOf(home, GuidePage.class));
        int upgrades = 0;
        // The upgrade dialog lives in the framework fragment manager, not the support one, so it
        // is counted there.
        for (android.app.Fragment fragment : home.getFragmentManager().getFragments()) {
            upgrades += fragment instanceof VersionUpgradeAlertDialog ? 1 : 0;
        }
        assertEquals(1, upgrades);
        assertNull(HomeMsgFactory.getInstance(home).getLatestMsgItem());
    }

    @Test
    public void listHoldsTheMediaAppLockNotesAndFilesTiles() throws Exception {
        // Position 0 is not checked; the four tiles take positions 1 to 4.
        RecyclerView list = homeList(open());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView instanceof AppLockLayout);
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView instanceof MeidaLayout);
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView instanceof PluginNotesLayout);
        assertTrue(list.findViewHolderForAdapterPosition(4).itemView instanceof PluginFileLayout);
        // the stand-in's plugins are not installed: the plugin-manager entry follows the tiles
        StubServerRule.idleUntil(() -> list.getAdapter().getItemCount() > 5);
        assertEquals(8, list.getAdapter().getItemViewType(5));
    }

    @Test
    public void rateMessageShowsOnTheThirdStartAndLeavesWhenDismissed() throws Exception {
        // Two starts leave no message, and the third puts the rate message at position 1 (view
        // type 1), which moves the tiles down by one.
        open();
        open();
        assertNull(HomeMsgFactory.getInstance(RuntimeEnvironment.getApplication()).getLatestMsgItem());
        HomeActivity third = open();
        RecyclerView list = homeList(third);
        assertEquals(1, list.getAdapter().getItemViewType(1));
        int count = list.getAdapter().getItemCount();

        // Dismissing removes exactly one item, so position 1 goes back to view type 2. The open
        // afterwards still shows type 2 there, which shows the dismissal was saved and not just
        // taken from the adapter.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_msg_dismiss).performClick();
        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(1));
        assertNull(HomeMsgFactory.getInstance(third).getLatestMsgItem());
        assertEquals(2, homeList(open()).getAdapter().getItemViewType(1));

        // The message is added again by hand. This time its action button is clicked, which must
        // open the store entry for the app's package and also clear the message.
        HomeMsgFactory.getInstance(third).addMsg(HomeMsgFactory.MSG_TYPE_RATE, 1);
        HomeActivity fourth = open();
        list = homeList(fourth);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_msg_action).performClick();
        Intent store = shadowOf(fourth.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.alsatec.privatesystem"), store.getData());
        assertNull(HomeMsgFactory.getInstance(third).getLatestMsgItem());
    }

    /**
     * Calls the drawer listener directly instead of tapping the menu. It runs 300 ms of looper
     * time for posted work, then takes the next recorded activity start, or null when the entry
     * started none. Taking it removes it from the shadow's list.
     */
    public static Intent select(HomeActivity home, int itemId) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesOpenWhatTheyName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two targets answer a plain-text send: this app's own package and one other. The share
        // dialog later lists only one, so the app leaves itself out.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{app.getPackageName(), "com.example.chat"}) {
            ResolveInfo target = new ResolveInfo();
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = pkg;
            target.activityInfo.name = pkg + ".ShareActivity";
            target.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            target.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        }
        HomeActivity home = open();
        assertEquals(7, ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().size());

        assertEquals(SettingActivity.class.getName(), select(home, R.id.nav_setting).getComponent().getClassName());
        assertEquals(PluginManagerActivity.class.getName(), select(home, R.id.nav_plugin).getComponent().getClassName());
        // Each pair is a drawer item and the fragment_id extra it must send. The default of 1
        // never matches an expected value, so a missing extra fails.
        int[][] pages = {{R.id.nav_feedback, 4}, {R.id.nav_about, 7}, {R.id.nav_help, 8}};
        for (int[] page : pages) {
            Intent intent = select(home, page[0]);
            assertEquals(NavSettingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getIntExtra("fragment_id", 1));
        }
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.alsatec.privatesystem&hl=en"),
                select(home, R.id.nav_comment).getData());

        // Share starts no activity directly; it shows ShareAppDialog instead.
        assertNull(select(home, R.id.nav_share));
        ShareAppDialog dialog = (ShareAppDialog) ShadowDialog.getLatestDialog();
        ListAdapter targets = ((GridView) dialog.findViewById(R.id.share_apps_list)).getAdapter();
        assertEquals(1, targets.getCount());
        // Clicking the view the adapter builds for the only entry must start that target with the
        // app link as the end of the shared text and close the dialog.
        targets.getView(0, null, null).performClick();
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), shared.getComponent());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                home.getString(R.string.google_app_link) + "com.alsatec.privatesystem"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cameraShotFromTheMediaTileGoesToBeHidden() throws Exception {
        HomeActivity home = open();
        RecyclerView list = homeList(home);
        // Position 2 holds the media tile (MeidaLayout); its photo part's quick-add button starts
        // the camera.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.media_photo_view)
                .findViewById(R.id.media_view_type_quick_add).performClick();

        // A start of AppLockBootService with start_type "privacysystem" is recorded alongside the
        // camera request.
        Intent unlockGuard = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(AppLockBootService.class.getName(), unlockGuard.getComponent().getClassName());
        assertEquals("privacysystem", unlockGuard.getStringExtra("start_type"));
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo camera uses request code 102 and the video camera 101, and the result handling
        // tells the two apart by these codes.
        assertEquals(102, capture.requestCode);
        // The file the camera should write to. Home has to remember it, because the result below
        // carries no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The result intent is null, so the path sent to FileProcesseService can only come from
        // the output Uri that Home kept.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent hide = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(FileProcesseService.class.getName(), hide.getComponent().getClassName());
        assertEquals("action_encrypt", hide.getAction());
        assertEquals(100, hide.getIntExtra("process_type", -1));
        ArrayList<String> files = hide.getStringArrayListExtra("data_list");
        assertEquals(output.toString(), files.get(0));

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.media_video_view)
                .findViewById(R.id.media_view_type_quick_add).performClick();
        // Takes the service start recorded for the video tap, just as for the photo, so only the
        // camera request is checked.
        shadowOf(home.getApplication()).getNextStartedService();
        ShadowActivity.IntentForResult record = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(101, record.requestCode);
    }

    /**
     * Home is built again from its saved state while the camera is open, and the camera returns no
     * data: the shot asked for still goes to be hidden.
     */
    @Test
    public void cameraShotGoesToBeHiddenWhenHomeIsBuiltAgainMeanwhile() throws Exception {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, open().getIntent()).setup().visible();
        // takePhoto is called directly, without the tile, to get the capture request and its
        // output Uri.
        controller.get().takePhoto();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate replaces the instance that asked for the shot, so the new one must get the
        // output Uri back from saved state. Clearing the started services means the next one found
        // was started by the result.
        controller.recreate();
        shadowOf(controller.get().getApplication()).clearStartedServices();

        shadowOf(controller.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent hide = shadowOf(controller.get().getApplication()).getNextStartedService();
        assertEquals(FileProcesseService.class.getName(), hide.getComponent().getClassName());
        assertEquals(output.toString(), hide.getStringArrayListExtra("data_list").get(0));
    }

    @Test
    public void userActionsAndBaseInfoAreUploadedWhenDue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        // Start time before the first open; every upload time written during the test must be at
        // least this value.
        long start = System.currentTimeMillis();
        open();
        assertTrue(prefs.getLong("last_upload_user_action_time", 0) >= start);
        long baseInfoTime = prefs.getLong("last_upload_base_info_time", 0);
        assertTrue(baseInfoTime >= start);
        open();
        // A second open soon after the first must not upload the base info again, so its time
        // stays unchanged.
        assertEquals(baseInfoTime, prefs.getLong("last_upload_base_info_time", 0));

        new DeviceRecordStore(app).addRecord("2", "{\"action\":\"open_notes\"}");
        // The times are moved back 13 hours (46,800,000 ms) and 4 days (345,600,000 ms). The test
        // relies on both being past due, so the next open uploads user actions, base info and the
        // new type "2" record.
        prefs.edit().putLong("last_upload_user_action_time", start - 13 * 3600000L)
                .putLong("last_upload_base_info_time", start - 4 * 86400000L).commit();
        // Counting the stored uploads first means only those from this open are checked, since the
        // server keeps uploads from earlier opens and tests.
        int before = server.stored("send").size();
        open();
        List<Map<String, String>> sent = server.awaitStored("send", before + 3);
        List<String> types = new ArrayList<>();
        for (Map<String, String> upload : sent.subList(before, sent.size())) {
            types.add(upload.get("action_type"));
            assertEquals("https", upload.get("scheme"));
        }
        // Uploads of types 2, 0 and 1 must all arrive, in any order.
        assertTrue(types.toString(), types.contains("2") && types.contains("0") && types.contains("1"));
        // The base info time is already set at this point. The user action time is set only after
        // the answer comes back, so the test waits for it below.
        assertTrue(prefs.getLong("last_upload_base_info_time", 0) >= start);
        // set once the answer is back, which is after the server stored the upload
        StubServerRule.idleUntil(() -> prefs.getLong("last_upload_user_action_time", 0) >= start);
        assertTrue(prefs.getLong("last_upload_user_action_time", 0) >= start);
    }

    @Test
    public void uploadsTheServerRefusesAreKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        open();
        DeviceRecordStore store = new DeviceRecordStore(app);
        store.addRecord("2", "{\"action\":\"open_notes\"}");
        // A time of 1 ms puts both uploads far past due, so the next open sends all three.
        prefs.edit().putLong("last_upload_user_action_time", 1).putLong("last_upload_base_info_time", 1).commit();
        int before = server.stored("send").size();
        stubStatus("send", 500);
        try {
            open();
            server.awaitStored("send", before + 3);
            idle(1000);
        } finally {
            stubStatus("send", 200);
        }
        // After the 500 answers, the type "2" record is still there once and records of types 0
        // and 1 are stored as well. The user action time stays at 1, so the same uploads are due
        // again on the next start.
        assertEquals(1, store.getRecords("2").size());
        assertFalse(store.getRecords("0").isEmpty());
        assertFalse(store.getRecords("1").isEmpty());
        assertEquals(1, prefs.getLong("last_upload_user_action_time", 0));
    }

    /** Makes the stand-in answer the route of kind with status (200: as usual again). */
    private static void stubStatus(String kind, int status) throws Exception {
        // The port comes from the stubserver.port system property, with 8080 as the default. The
        // control call must itself get 200, or the status was not changed.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + Integer.getInteger("stubserver.port", 8080) + "/stub/status/" + kind + "?status=" + status).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void newerVersionFromTheServerShowsTheUpgradeDialogWhoseOkDownloads() throws Exception {
        HomeActivity home = open();
        // The dialog appears only after the version answer from the server is handled.
        StubServerRule.idleUntil(() -> home.getFragmentManager().findFragmentByTag("VersionUpgradeDialog") != null);
        VersionUpgradeAlertDialog dialog =
                (VersionUpgradeAlertDialog) home.getFragmentManager().findFragmentByTag("VersionUpgradeDialog");
        assertNotNull(dialog);
        android.app.Dialog shown = dialog.getDialog();
        // The title shows the version name "V1.1" and the release notes from that answer.
        assertEquals(home.getString(R.string.setting_upgrade_new_version, "V1.1"),
                ((android.widget.TextView) shown.findViewById(R.id.rate_content)).getText().toString());
        assertEquals("Faster unlock; fixes in the notes plugin.",
                ((android.widget.TextView) shown.findViewById(R.id.release_notes)).getText().toString());

        shown.findViewById(R.id.rate_btn).performClick();
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // The OK button must queue exactly one download with DownloadManager, for the address
        // given in the server's answer.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse("http://romcenter.example:8080/download/PrivacySpace.apk"), request.getUri());
    }
}
