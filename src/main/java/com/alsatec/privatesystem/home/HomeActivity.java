/*
 * Hosts the main screen. onCreate starts Firebase Analytics, runs the time-gated uploads, builds
 * the toolbar, drawer and menu, and places HomeFragment in the content container. Drawer items log
 * an analytics event, then open a settings, plugin or feedback screen 250 ms later, share the app
 * through ShareAppDialog, or open the store page. Its MediaSourceListener methods launch the
 * camera for a photo (request 102) or a video (request 101), and a successful result is sent to
 * FileProcesseService with the encrypt action. One handler carries both the update-check result
 * for the upgrade dialog and the delayed navigation starts, and onDestroy clears it.
 */
package com.alsatec.privatesystem.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alsatec.privatesystem.FineApplication;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.msg.HomeMsgFactory;
import com.alsatec.privatesystem.media.FileProcesseService;
import com.alsatec.privatesystem.media.base.MediaSourceListener;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.plugin.PluginManagerActivity;
import com.alsatec.privatesystem.setting.NavSettingActivity;
import com.alsatec.privatesystem.setting.rateapp.RateAppHelper;
import com.alsatec.privatesystem.setting.setting.SettingActivity;
import com.alsatec.privatesystem.setting.share.ShareAppDialog;
import com.alsatec.privatesystem.setting.share.ShareAppListener;
import com.alsatec.privatesystem.setting.update.VersionUpgradeAlertDialog;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.privatesystem.widget.GuidePage;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.alsatec.tools_privacyspacy.collect.CollectStrategy;
import com.alsatec.tools_privacyspacy.collect.baseinfo.BaseInfoCollectListener;
import com.alsatec.tools_privacyspacy.collect.baseinfo.BaseInfoCollector;
import com.alsatec.tools_privacyspacy.data.prefs.PrefsHelper;
import com.alsatec.tools_privacyspacy.data.upload.UploadManager;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.utils.SystemUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualelor.android.rom.sdk.bean.VersionUpgrade;
import com.qualelor.romcenter.ROMCenter;
import com.qualelor.romcenter.utils.UpdateRequestAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        MediaSourceListener, ShareAppListener, BaseInfoCollectListener {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so the support
        // library may load vector drawables that other resources (such as selectors) refer to on
        // pre-Lollipop devices.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private HomeFragment homeFragment;

    private ViewGroup rootView;
    private View statusBarView;
    private FirebaseAnalytics analytics;
    /**
     * Last theme applied by applyTheme. It is null until the first onResume, so the first call
     * always repaints.
     */
    private ThemeColors currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        initDataCollection();

        StorageUtils.init();
        FineApplication.registerActivity(this);
        setContentView(R.layout.activity_home);
        setupViews();
        showHomeFragment();
        // Only a fresh launch runs the rating check and the update check. A re-creation skips
        // them, so they are not repeated on every rotation or restore.
        if (savedInstanceState == null) {
            RateAppHelper.check(this);
            checkServerUpdate();
        } else {
            // the camera may still be open for a shot asked for before the re-creation
            pendingMediaUri = savedInstanceState.getParcelable("pending_media_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that encryptCapturedImage still has the output file when the activity is
        // destroyed and re-created while the camera is open.
        outState.putParcelable("pending_media_uri", pendingMediaUri);
    }

    /**
     * Asks the maker's server for an update; a version newer than this app's goes to the handler
     * as message 100, which shows VersionUpgradeAlertDialog.
     */
    private void checkServerUpdate() {
        // Whatever thread delivers the callback, sending through handler moves the dialog work
        // onto the thread that created the activity.
        ROMCenter.postUpdateInfo(new UpdateRequestAgent() {
            @Override
            public void updateRequest(VersionUpgrade versionUpgrade) {
                if (versionUpgrade != null && isNewerVersion(versionUpgrade.getVersion())) {
                    handler.obtainMessage(100, versionUpgrade).sendToTarget();
                }
            }
        });
    }

    /**
     * Versions are compared by their digits: "12" (shown as V1.2) is newer than "V1.1".
     */
    private boolean isNewerVersion(String version) {
        try {
            String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Both strings lose every non-digit. For example, a current "1.1.3" gives 113, so an
            // offered "1.2" (12) is not newer. A string with no digits makes parseLong throw, and
            // like a null versionName this falls into the catch and reports not newer.
            return Long.parseLong(version.replaceAll("\\D", "")) > Long.parseLong(current.replaceAll("\\D", ""));
        } catch (Exception e) {
            return false;
        }
    }

    private void initDataCollection() {
        // On the very first open both timestamps are set to now. The 12-hour and 3-day waits below
        // therefore count from the first launch, and nothing uploads at once.
        boolean isFirstOpenData = PrefsHelper.isFlagUnset(this, "upload_first_open");
        if (isFirstOpenData) {
            PrefsHelper.setFlag(this, "upload_first_open");
            PrefsHelper.saveCurrentTime(this, "last_upload_user_action_time");
            PrefsHelper.saveCurrentTime(this, "last_upload_base_info_time");
        }

        uploadUserActionIfDue();

        int uploadStrategy = CollectStrategy.getMode();

        // ON_FOREGROUND collects base info here in the foreground. ON_BACKGROUND hands the work to a
        // service. Any other mode does nothing at this point.
        if (uploadStrategy == CollectStrategy.ON_FOREGROUND) {
            Log.d("micromax", "HomeActivity : collectData : on reception ");
            uploadBaseInfoIfDue();
        } else if (uploadStrategy == CollectStrategy.ON_BACKGROUND) {
            Log.d("micromax", "HomeActivity : collectData : on back ");
            startDataCollectionService(this);
        }
    }

    /**
     * The intent names only an action and this app's package, so it resolves to a service in this
     * app whose filter declares DATA_COLLECTION_INTENT.
     */
    private void startDataCollectionService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("DATA_COLLECTION_INTENT");
        context.startService(intent);
    }


    private void uploadUserActionIfDue() {
        long lastUploadUserActionTimeMillis =
                PrefsHelper.getLongPref(
                        getApplicationContext(),
                        "last_upload_user_action_time",
                        "AppLockPrefs");

        // at most once every 12 hours
        if ((System.currentTimeMillis() - lastUploadUserActionTimeMillis) - 43200000L >= 0) {
            // Reached once at least 12 hours have passed. For example, 13 hours gives 46800000 -
            // 43200000 = 3600000 >= 0. This method does not itself update
            // last_upload_user_action_time.
            UploadManager uploadManager = new UploadManager(this);
            uploadManager.uploadBatch2();
            uploadManager.uploadBatch4();
        }
    }

    private void uploadBaseInfoIfDue() {

        long lastCollectTimeMillis =
                PrefsHelper.getTimestamp(this, "last_upload_base_info_time");

        // at most once every 3 days
        if ((System.currentTimeMillis() - lastCollectTimeMillis) - 259200000L >= 0) {
            // collectBaseInfo stamps last_upload_base_info_time, which restarts the 3-day wait.
            collectBaseInfo(this);
        }
    }

    private void collectBaseInfo(Context context) {
        // This activity is the listener, so onCollectStarted and onCollectFinished below stop and
        // restart UploadManager around the collection.
        BaseInfoCollector baseInfoCollector = new BaseInfoCollector(context, this);
        baseInfoCollector.collect();
        baseInfoCollector.upload();
        // The timestamp is saved as soon as upload() returns.
        PrefsHelper.saveCurrentTime(context, "last_upload_base_info_time");
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootView = (ViewGroup) findViewById(R.id.root_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle keeps the toolbar's drawer icon in step with the drawer. syncState after
        // addDrawerListener draws the icon in its initial state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        hideNavigationScrollBar(navigationView);

        // Unlock mode 3 or higher picks R.menu.activity_home_drawer_finger, and lower values pick
        // the standard drawer menu.
        if (LockModeManager.getInstance().getUnlockMode(this) >= 3) {
            navigationView.inflateMenu(R.menu.activity_home_drawer_finger);
        } else {
            navigationView.inflateMenu(R.menu.activity_home_drawer);
        }
        // setupStatusBar uses navigationView, so the view must already have been found above.
        setupStatusBar();
        showAppGuide();
    }

    private void hideNavigationScrollBar(NavigationView navigationView) {
        if (navigationView != null) {
            // The NavigationView's first child is taken to be its NavigationMenuView. Only the
            // scrollbar is hidden, and scrolling still works.
            NavigationMenuView menuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (menuView != null) {
                menuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * The first_run flag defaults to true and is not cleared here. The tag check stops a second
     * guide dialog from being added when the fragment manager already holds one, for example after
     * a restore.
     */
    public void showAppGuide() {
        SharedPreferences guide = getSharedPreferences("app_guide", Context.MODE_PRIVATE);
        boolean needAppGuide = guide.getBoolean("first_run", true);
        Log.d("HomeActivity", "showAppGuide: needAppGuide=" + needAppGuide);
        if (needAppGuide && getSupportFragmentManager().findFragmentByTag("appGuide") == null) {
            GuidePage dialog = GuidePage.newInstance();
            dialog.setShowsDialog(true);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "appGuide");

        }
    }

    /**
     * Before Lollipop, a placeholder view sized to the status bar height is shown and the
     * navigation view does not fit system windows. From Lollipop on, the navigation view pads
     * itself below the status bar instead.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusBarView = findViewById(R.id.status_view);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            StatusBarUtils.getStatusBarHeight(this));
            statusBarView.setLayoutParams(lp);
            navigationView.setFitsSystemWindows(false);
        } else {
            navigationView.setFitsSystemWindows(true);
        }
    }

    private void showHomeFragment() {
        // A new HomeFragment replaces whatever the container holds on every onCreate, including
        // re-creations, and the field keeps that new instance.
        homeFragment = HomeFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (findViewById(R.id.home_activity_content) != null) {
            fragmentManager.beginTransaction().replace(R.id.home_activity_content, homeFragment, "HomeFragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AnalyticsHelper.onResume();
        HomeMsgFactory.update(getApplicationContext());
        // Called on each resume so that a theme changed in another screen shows up when the user
        // returns.
        applyTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void applyTheme() {
        ThemeColors themeColors = ThemeManager.getThemeColors(this);
        // This is a reference comparison, so the repaint runs only when ThemeManager returns a
        // different ThemeColors object than last time.
        if (currentTheme != themeColors) {
            currentTheme = themeColors;
            int color = themeColors.getPrimaryColor();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
                actionBar.setElevation(0f);
            }
            if (statusBarView != null && statusBarView.getVisibility() == View.VISIBLE) {
                statusBarView.setBackgroundColor(color);
            }
            Log.d("HomeActivity", "applyTheme: " + themeColors.getBackgroundColor());
            drawerLayout.setBackgroundColor(themeColors.getBackgroundColor());

            drawerLayout.setStatusBarBackgroundColor(color);

            // The layout is expected to contain a CoordinatorLayout with id home_root_view, whose
            // status bar background also takes the primary color.
            CoordinatorLayout mRootView =
                    (CoordinatorLayout) findViewById(R.id.home_root_view);
            mRootView.setStatusBarBackgroundColor(color);

            ColorStateList colorStateList = ColorStateList.valueOf(themeColors.getTextColor());
            navigationView.setItemTextColor(colorStateList);
            navigationView.setItemIconTintList(colorStateList);
            navigationView.setBackgroundColor(themeColors.getItemBackgroundColor());
        }
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again instead of using drawerLayout, but both refer to
        // R.id.drawer_layout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The matching branch fills this one intent, which is started after the drawer closes.
        // Share and comment return early because they start their own screens.
        Intent intent = new Intent();
        int id = item.getItemId();
        // nav_setting is a separate if, not part of the else-if chain below. No later branch
        // matches its id, so it reaches the delayed start.
        if (id == R.id.nav_setting) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_setting");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_setting");
            intent.setClass(this, SettingActivity.class);
        }
        if (id == R.id.nav_plugin) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_plugin");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_plugin");
            intent.setClass(this, PluginManagerActivity.class);
        } else if (id == R.id.nav_share) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_share");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_share");
            shareApp();
            return false;
        } else if (id == R.id.nav_feedback) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_feedback");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_feedback");
            intent.setClass(this, NavSettingActivity.class);
            intent.putExtra("fragment_id", 4);
        } else if (id == R.id.nav_comment) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_comment");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_comment");
            try {
                // Tries to open the store app's URL handler directly. If the store app is absent,
                // launchInt is null, and the resulting exception, like a missing activity, falls
                // back to the web page.
                final Intent launchInt = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                launchInt.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                launchInt.setAction(Intent.ACTION_VIEW);
                launchInt.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(launchInt);
            } catch (Exception ex1) {
                final Intent launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
                startActivity(launchIntent);
            }
            closeDrawer();
            return false;
        } else if (id == R.id.nav_about) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_about");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_about");
            intent.setClass(this, NavSettingActivity.class);
            intent.putExtra("fragment_id", 7);
        } else if (id == R.id.nav_help) {
            //some submits for statistic
            EventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_help");
            AnalyticsEventLogger.logEvent(getApplicationContext(), "flank_model_click", "item", "nav_help");
            intent.setClass(this, NavSettingActivity.class);
            intent.putExtra("fragment_id", 8);
        }
        // Closing first and starting 250 ms later lets the drawer animation run before the new
        // screen covers it.
        if (drawerLayout != null) {
            closeDrawer();
            startActivityDelayed(intent);
        }
        // Returning false leaves the tapped item unchecked in the drawer.
        return false;
    }

    private void startActivityDelayed(final Intent intent) {
        // Posted on the shared handler, so removeCallbacksAndMessages in onDestroy cancels a start
        // that is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 250);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Output file of the latest photo request. takePhoto sets it, it is saved across re-creation,
     * and it is read when the camera returns without data.
     */
    private Uri pendingMediaUri;

    @Override
    public void takePhoto() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_HHmmss", Locale.US);
        // Named by month, day and time to the second, so two photos taken within the same second
        // map to the same file.
        String filename = "IMG_" + dateFormat.format(date) + ".jpg";
        String filepath = MediaFileUtils.cameraDirPath + File.separator + filename;
        // A file Uri, handed to the camera app as its output location.
        pendingMediaUri = Uri.fromFile(new File(filepath));
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, pendingMediaUri);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The unlock service is started before the camera opens, with start_type "privacysystem".
        Intent intent = new Intent(this, AppLockBootService.class);
        intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
        intent.putExtra("start_type", "privacysystem");
        startService(intent);
        EventLogger.logEvent(getApplicationContext(), "gallery_camera", "home_activiy", "camera");
        try {
            // Request 102 routes the result to encryptCapturedImage. If no camera app handles the
            // intent, the exception is only printed and pendingMediaUri stays set.
            startActivityForResult(it, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordVideo() {
        EventLogger.logEvent(getApplicationContext(), "video_camera", "home_activiy", "camera");
        Intent intent = new Intent(this, AppLockBootService.class);
        intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
        intent.putExtra("start_type", "privacysystem");
        startService(intent);
        // No EXTRA_OUTPUT is given, so the recorded video is found only through the Uri in the
        // result data.
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            startActivityForResult(videoIntent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void encryptCapturedImage(Intent data) {
        Uri uri = (data != null && data.getData() != null) ? data.getData() : pendingMediaUri;

        // when the camera returns no data, fall back to the requested output uri
        ArrayList photoList = new ArrayList<>();
        // The list holds the Uri as a String. It is tagged with process_type 100 and sent to
        // FileProcesseService with action_encrypt.
        photoList.add(uri.toString());
        Intent intent = new Intent(this, FileProcesseService.class);
        intent.putExtra("process_type", 100);
        intent.putParcelableArrayListExtra("data_list", photoList);
        intent.setAction("action_encrypt");
        startService(intent);
    }

    private void encryptCapturedVideo(Intent data) {
        // Without result data nothing is queued. Otherwise the returned Uri becomes a PrivacyVideo
        // and is sent with process_type 101.
        if (data != null && data.getData() != null) {
            PrivacyVideo privacyVideo = MediaFileUtils.buildVideoFromUri(this, data.getData());
            ArrayList<PrivacyVideo> videoList = new ArrayList<>();
            videoList.add(privacyVideo);
            Intent intent = new Intent(this, FileProcesseService.class);
            intent.putExtra("process_type", 101);
            intent.putParcelableArrayListExtra("data_list", videoList);
            intent.setAction("action_encrypt");
            startService(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures are ignored. Codes 102 and 101 match those used in
        // takePhoto and recordVideo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    encryptCapturedImage(data);
                    break;
                case 101:
                    encryptCapturedVideo(data);
                    break;
            }
        }
    }

    private void shareApp() {
        Intent intent = buildShareIntent();
        // This activity is the listener, so picking an app in the dialog lands in onAppSelected.
        new ShareAppDialog(this, intent, this).show();
    }

    /**
     * Built once for the dialog and again in onAppSelected. The text is the share message, a
     * space, the store link prefix, then the package name.
     */
    private Intent buildShareIntent() {
        String shareSubject = getString(R.string.share_app_content);
        String packageLink = getString(R.string.google_app_link);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                shareSubject + " " + packageLink + getPackageName());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    @Override
    public void onAppSelected(ResolveInfo resolveInfo) {
        startShareTarget(buildShareIntent(), this, resolveInfo);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCollectStarted(long delayMills) {
        // Uploads are stopped while base info is collected and restarted when collection finishes,
        // each time through a new UploadManager.
        stopUploads(getApplicationContext());
    }

    @Override
    public void onCollectFinished(long timeShowedMills) {
        startUploads(getApplicationContext());
    }

    private void startUploads(Context context) {
        UploadManager uploadManager = new UploadManager(context);
        uploadManager.start();
    }

    private void stopUploads(Context context) {
        UploadManager uploadManager = new UploadManager(context);
        uploadManager.stop();
    }

    /**
     * Pins the intent to the picked activity's package and class. Failures such as a missing
     * activity are printed and swallowed.
     */
    public static void startShareTarget(Intent intent, Activity activity, ResolveInfo resolveInfo) {
        try {
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.fixInputMethodLeak(this);
        // Drops pending handler work so that a late update dialog or a delayed navigation start
        // does not run after destruction. Glide's memory cache and the media cache directory are
        // emptied too.
        handler.removeCallbacksAndMessages(null);
        Glide.get(this).clearMemory();
        MediaFileUtils.clearCacheDirectory(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Only message 100 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    VersionUpgrade versionUpgrade = (VersionUpgrade) msg.obj;
                    if (versionUpgrade !=null){
                        String version = versionUpgrade.getVersion();
                        String downloadURI = versionUpgrade.getDownUrl();
                        String releaseNotes = versionUpgrade.getUpgradeNote();
                        VersionUpgradeAlertDialog versionUpgradeAlertDialog = new VersionUpgradeAlertDialog();
                        Bundle args = new Bundle();
                        args.putString("version", version);
                        args.putString("download_uri", downloadURI);
                        args.putString("release_notes", releaseNotes);
                        versionUpgradeAlertDialog.setArguments(args);
                        // Added by tag with no container, so the dialog shows itself. This uses
                        // the platform FragmentManager, not the support one.
                        getFragmentManager().beginTransaction().add(versionUpgradeAlertDialog, "VersionUpgradeDialog").commit();
                    }
                    break;
            }
        }
    };
}
