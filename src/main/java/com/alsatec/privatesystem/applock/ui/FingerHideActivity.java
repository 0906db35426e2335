/*
 * Covers a locked app with a fingerprint screen: the package name from the intent gives the icon
 * and label, which FingerFragment reads back through the getters. A new intent reuses the activity
 * and swaps in a fresh fragment. The screen goes away on a match (handled by the fragment), on
 * Back, or on the exit broadcast, whose receiver lives from onCreate to onDestroy.
 */
package com.alsatec.privatesystem.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.tools_privacyspacy.BaseActivity;

/**
 * The fingerprint lock over a locked app (extra "packagename"), started by AppLockBootService.
 * Its fragment reports a match to the service; Back sends the user home. It closes when the app
 * is unlocked elsewhere (the ACTION_EXIT_APP_UNLOCK broadcast of AppLockPopupView).
 */
public class FingerHideActivity extends BaseActivity {
    private Drawable appIcon;
    private String appLabel;
    /**
     * Any ACTION_EXIT_APP_UNLOCK broadcast closes the lock, whichever app it concerns.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unlock);
        showLock(getIntent().getStringExtra("packagename"));
        registerReceiver(exitReceiver, new IntentFilter("ACTION_EXIT_APP_UNLOCK"));
    }

    /** A single instance: a lock left open (by Home) is brought back for the next locked app. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest package.
        setIntent(intent);
        showLock(intent.getStringExtra("packagename"));
    }

    private void showLock(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // A missing or null package ends in the catch, and the icon and label keep their
            // previous values (null on first creation); the fragment is still shown.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appIcon = info.loadIcon(pm);
            appLabel = info.loadLabel(pm).toString();
        } catch (Exception e) {
            Log.e("FingerHideActivity", "app info of " + packageName, e);
        }
        FingerFragment fragment = FingerFragment.newInstance();
        Bundle args = new Bundle();
        // Enter mode 2 tells the fragment that its host is this activity and that a match is
        // reported to AppLockBootService.
        args.putInt("enter_mode", 2);
        fragment.setArguments(args);
        // replace drops the fragment of the previous app, so only one lock fragment is shown at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.unlock_content, fragment, "UnlockFrag").commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen rather than the locked app, tells the service with feedback
        // 99 and closes the lock.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        Intent intent = new Intent(this, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", 99);
        startService(intent);
        finish();
    }
}
