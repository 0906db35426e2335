/*
 * Hosts the lock screen that asks for the credential in the mode LockModeManager reports: pattern,
 * digits or fingerprint, each as a fragment in unlock_content. onCreate reads enter_mode and
 * retrieve_password from the intent and registers a receiver that repaints the background when the
 * lock theme changes. On first run it shows a splash fragment instead of the unlock fragment. The
 * unlock fragment is added only once the storage permission check passes. Otherwise the permission
 * request and its result callback, or the settings screen behind the denial dialog, lead back to
 * startUnlockFragment. Back presses act on enterMode and on a registered SecurityFragment.
 */
package com.alsatec.privatesystem.applock.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PatternFragment;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.AppIconResolver;
import com.alsatec.privatesystem.util.DownloadUtil;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.ForegroundAppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * the base activity for lockers.it has responsibility for unlocking
 * mode.(Pattern,Digital,Fingerprint)
 */
public class UnlockActivity extends BaseActivity {

    /**
     * Set from LockModeManager on each startUnlockFragment call: 1 is pattern, 2 is digits, 3 to 7
     * are fingerprint, and any other value shows no fragment.
     */
    private int unlockMode = 0;
    private Drawable appIcon;
    private String appLabel;
    /**
     * Comes from the enter_mode extra and is 0 when the extra is absent. It is passed on to the
     * fragments and chooses what onBackPressed does.
     */
    private int enterMode = 0;
    private boolean retrievePassword;
    /**
     * Set by a fragment through setBackListener; onBackPressed uses it only when it is a
     * SecurityFragment.
     */
    private BackPressListener backListener;
    static {
        // Lets AppCompat load vector drawables from resources. It runs once, when the class loads,
        // and applies to the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created on the main thread along with the activity, so messages are handled there. Message 2
     * logs the unlock mode to both analytics loggers, and onCreate sends it only after
     * startUnlockFragment has read the mode.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    EventLogger.logEvent(getApplicationContext(), "unlock_mode", "mode",String.valueOf(unlockMode));
                    AnalyticsEventLogger.logEvent(getApplicationContext(), "unlock_mode", "mode",String.valueOf(unlockMode));
                    break;
            }
        }
    };

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A theme change only repaints the background; the fragment being shown stays.
            if (intent.getAction().equals("android.intent.action.LOCK_THEME_CHANGED")){
                applyBackground();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Window features must be requested before setContentView adds content, hence this order.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // From Lollipop on, content is laid out behind transparent status and navigation bars;
            // KitKat only gets a translucent status bar.
            window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_unlock);
        Intent intent = getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            retrievePassword = intent.getBooleanExtra("retrieve_password", false);
        }

        created = true;
        IntentFilter filter = new IntentFilter("android.intent.action.LOCK_THEME_CHANGED");
        registerReceiver(themeReceiver,filter);
        // On first run, checkFirstRun shows the splash fragment instead, and the unlock fragment
        // and mode logging are skipped. This class only reads the first_run flag.
        if (!checkFirstRun()) {
            startUnlockFragment();
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("BaseUnlockActivity", "onNewIntent: mUnlockMode:" + unlockMode + " mEnterMode:" + enterMode);
        // Reads the unlock mode again. enterMode and retrievePassword keep the values from
        // onCreate, since the new intent's extras are not read.
        startUnlockFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseUnlockActivity", "onResume:");
        // The flag stays cleared while this screen is resumed; the home branch of onBackPressed
        // sets it again.
        resetLockSelfState();
        checkStorageValid();
        MobclickAgent.onResume(this);
        AnalyticsHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BaseUnlockActivity", "onDestroy====");
        // Drops the background that applyBackground set on the layout.
        findViewById(R.id.unlock_layout).setBackgroundDrawable(null);
        if(LockSettingsManager.getInstance(this)!=null)
            LockSettingsManager.getInstance(this).close();
        // Pairs with the registration in onCreate, which runs on every creation.
        unregisterReceiver(themeReceiver);
    }

    public interface BackPressListener {
        void handleBack(FragmentManager fragmentManager);
    }

    /**
     * start unlock mode fragment
     */
    public void startUnlockFragment() {
        Bundle args = new Bundle();
        Fragment fragment = null;
        unlockMode = LockModeManager.getInstance().getUnlockMode(this);
        Log.d("BaseUnlockActivity", "startFragment mUnlockMode:" + unlockMode);
        switch (unlockMode) {
            case 1:
                fragment = PatternFragment.newInstance();
                args.putInt("enter_mode", enterMode);
                args.putBoolean("retrieve_password", retrievePassword);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = DigitalFragment.newInstance();
                args.putInt("enter_mode", enterMode);
                args.putBoolean("retrieve_password", retrievePassword);
                fragment.setArguments(args);
                break;
            // Modes 3 to 7 all use the fingerprint fragment, which gets enter_mode but not
            // retrieve_password.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fragment = FingerFragment.newInstance();
                args.putInt("enter_mode", enterMode);
                fragment.setArguments(args);
                break;
            default:
                break;
        }
        // An unknown mode leaves the content empty and the background unset.
        if (fragment == null)
            return;
        applyBackground();
        // The lock store needs the storage permission: the fragment waits for the user's answer.
        if (!LockSettingsManager.hasStoragePermission(this)) {
            checkStoragePermission();
            return;
        }
        // Replaced without a back-stack entry, under the tag UnlockFrag, which
        // onRequestPermissionsResult looks up so the fragment is not added twice.
        getSupportFragmentManager().beginTransaction().replace(R.id.unlock_content,fragment,"UnlockFrag").commit();
        // Requests READ_EXTERNAL_STORAGE and CAMERA only if either is still missing, so with both
        // granted this does nothing.
        checkStoragePermission();
    }

    private void applyBackground(){
        View mainView = findViewById(R.id.unlock_layout);
        // loadAppIcon fills appIcon first, so the theme call gets the current icon.
        loadAppIcon();
        Log.d("BaseUnlockActivity", "initUI ==>setBackgroundForContentView mAppIcon:" + appIcon+" label:"+appLabel);
        ThemeManager.applyBackground(this,mainView,appIcon);
    }

    private void loadAppIcon() {
        // Indexes 1 to 5 pick a bundled icon and label; any other value uses this app's own icon
        // and label from PackageManager. If that lookup fails, the previous values stay, which are
        // null on the first call.
        int index = AppIconResolver.resolveIconType(this);
        switch (index) {
            case 1:
                // The two-argument getDrawable exists only from Lollipop on; null means no theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    appIcon = getResources().getDrawable(R.drawable.ic_calculator,null);
                else
                    appIcon = getResources().getDrawable(R.drawable.ic_calculator);
                appLabel = getResources().getString(R.string.setting_magic_app_name1);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    appIcon = getResources().getDrawable(R.drawable.ic_record,null);
                else
                    appIcon = getResources().getDrawable(R.drawable.ic_record);
                appLabel = getResources().getString(R.string.setting_magic_app_name2);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    appIcon = getResources().getDrawable(R.drawable.ic_radio,null);
                else
                    appIcon = getResources().getDrawable(R.drawable.ic_radio);
                appLabel = getResources().getString(R.string.setting_magic_app_name3);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    appIcon = getResources().getDrawable(R.drawable.ic_notes,null);
                else
                    appIcon = getResources().getDrawable(R.drawable.ic_notes);
                appLabel = getResources().getString(R.string.setting_magic_app_name4);
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    appIcon = getResources().getDrawable(R.drawable.ic_compass,null);
                else
                    appIcon = getResources().getDrawable(R.drawable.ic_compass);
                appLabel = getResources().getString(R.string.setting_magic_app_name5);
                break;
            default:
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);
                    appIcon = appInfo.loadIcon(pm);
                    appLabel =  (String) appInfo.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("BaseUnlockActivity", "initUI Exception:" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Unlike startUnlockFragment, this adds a back-stack entry. onBackPressed never calls super,
     * so popping that entry is left to the listener's handleBack.
     */
    public void showFragment(Fragment fragment, String tag){
        getSupportFragmentManager().beginTransaction().replace(R.id.unlock_content,fragment,tag)
                .addToBackStack(null).commit();
    }

    /**
     * Null until applyBackground has run loadAppIcon.
     */
    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    @Override
    public void onBackPressed() {
        Log.d("BaseUnlockActivity", "onBackPressed: mEnterMode:" + enterMode);
        // A SecurityFragment listener takes over the back press.
        if (backListener != null && backListener instanceof SecurityFragment){
            FragmentManager fragmentManager = getSupportFragmentManager();
            Log.d("BaseUnlockActivity", "onBackPressed: fm="+fragmentManager);
            if (fragmentManager!=null){
                backListener.handleBack(fragmentManager);
            }
            else {
                finish();
            }
        } else if (enterMode != 3 &&
                enterMode != 4) {
            // enterMode 5 closes only this screen. Every other value except 3 and 4, including the
            // default 0, closes all lock activities through ActivityCollector.
            if (enterMode == 5) {
                finish();
            } else {
                ActivityCollector.finishLockActivities();
            }
        } else {
            // For enterMode 3 or 4 the activity is left in place: the flag cleared in onResume is
            // set again and the home screen is brought up.
            ForegroundAppUtils.enabled = true;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    private boolean checkFirstRun() {
        SharedPreferences preferences = getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        // The flag defaults to true when the key is absent, so a fresh install sees the splash.
        boolean isFirstRun = preferences.getBoolean("first_run", true);
        Log.d("BaseUnlockActivity", "checkNeedStartSplash: " + isFirstRun);
        if (isFirstRun) {
            Fragment fragment = SplashFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.unlock_content, fragment, "SplashFrag").commit();
        }
        return isFirstRun;
    }

    public void checkStoragePermission() {
        // Runtime permissions exist from Marshmallow on; older versions grant them at install, so
        // nothing is asked. Request code 1 matches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getPackageName()) != PackageManager.PERMISSION_GRANTED
                || getPackageManager().checkPermission(Manifest.permission.CAMERA,
                    getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                Log.d("BaseUnlockActivity", "checkStoragePermission requestPermissions: ");
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, perms, 1);
            }
        }
    }

    public void checkStorageValid() {
        String storageState = Environment.getExternalStorageState();
        Log.d("BaseUnlockActivity", "checkStorageValid storageState: " + storageState);
        // MEDIA_SHARED means external storage is shared over USB and not usable by the app. The
        // dialog can't be cancelled, and OK ends the process.
        if (storageState.equals(Environment.MEDIA_SHARED)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_storage_invalid)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){

            case 1: {
                Log.d("BaseUnlockActivity", "onRequestPermissionsResult: grantResults.length=" + grantResults.length);
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the order
                // requested. A denial, or an empty result as after an interrupted request, shows
                // the dialog.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showStoragePermissionDialog();
                } else if (getSupportFragmentManager().findFragmentByTag("UnlockFrag") == null) {
                    startUnlockFragment();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the return from the settings screen opened by showStoragePermissionDialog; the
        // check asks again if the permissions are still missing.
        if (requestCode == 1000)
            checkStoragePermission();
    }

    private void showStoragePermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_storage_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the permission settings with request code 1000; cancel closes
                        // the screen without unlocking.
                        startActivityForResult(DownloadUtil.getPermissionSettingsIntent(UnlockActivity.this),
                                1000);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Called by fragments; it replaces any earlier listener.
     */
    public void setBackListener(BackPressListener listener){
        backListener = listener;
    }

    /**
     * reset the lock-self flag, so this activity does not lock itself.
     */
    private void resetLockSelfState(){
        Log.d("BaseUnlockActivity", "resetLockSelfState: needLockSelf to false ");
        ForegroundAppUtils.enabled = false;
    }
}
