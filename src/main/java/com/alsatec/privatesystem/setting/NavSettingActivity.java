/*
 * Hosts one settings page, chosen by the int extra "fragment_id", and handles permission results
 * for a download helper. On first creation the chosen fragment goes into R.id.fragment_content if
 * the layout has it, and otherwise into the window content. After recreation the fragment manager
 * restores the page, so it is not added twice. Permission request code 1 and the settings-screen
 * request code 1000 form a loop. A denial with no rationale offers the app settings screen. On
 * return the permissions are checked again, and then either the download preparation runs or the
 * request is repeated.
 */
package com.alsatec.privatesystem.setting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.about.AboutFragment;
import com.alsatec.privatesystem.setting.feedback.FeedBackFragment;
import com.alsatec.privatesystem.setting.help.HelpFragment;
import com.alsatec.privatesystem.util.DownloadUtil;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class NavSettingActivity extends BaseActivity {

    /**
     * Set before the transaction in initFragment and otherwise unused.
     */
    private int containerId;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_setting);
        if (savedInstanceState == null) {
            initFragment();
        }
        // Assigned after initFragment and only read later, in the dialog's click handler.
        context = this;
    }

    private int getFragmentId() {
        Intent intent = getIntent();
        // With no extra the id is 1, which opens MagicFragment.
        return intent.getIntExtra("fragment_id", 1);
    }

    private void initFragment() {
        containerId = android.R.id.content;
        View fragmentContainer = findViewById(R.id.fragment_content);
        // Falls back to android.R.id.content when the layout has no fragment_content view.
        if (fragmentContainer != null) {
            containerId = R.id.fragment_content;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerId, fragment);
            transaction.commit();
        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        int fragmentId = getFragmentId();
        // Only ids 1, 4, 7 and 8 map to pages. Any other id returns null, and the activity then
        // shows just its own layout.
        switch (fragmentId) {
            case 1:
                fragment = MagicFragment.newInstance();
                break;
            case 4:
                fragment = FeedBackFragment.newInstance();
                break;
            case 7:
                fragment = AboutFragment.newInstance();
                break;
            case 8:
                fragment = HelpFragment.newInstance();
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled, which matches the requestPermissions call in
        // onActivityResult. Only the first grant result is checked.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadUtil.prepare(this);
                } else {
                    // This returns false once the user has chosen not to be asked again, and only
                    // then is the dialog leading to settings offered. A true value ends handling
                    // here.
                    boolean shouldShowPermissionTip = ActivityCompat.shouldShowRequestPermissionRationale(NavSettingActivity.this, Manifest.permission.READ_PHONE_STATE);
                    if (!shouldShowPermissionTip) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.alert_phone_permission)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                        // Request code 1000 routes the return from the settings
                                        // screen to onActivityResult.
                                        startActivityForResult(DownloadUtil.getPermissionSettingsIntent(context), 1000);
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                    }
                                }).create();
                        dialog.show();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored and the permissions are checked directly, since the settings
        // screen is not expected to report what changed.
        if (requestCode == 1000) {
            if (DownloadUtil.hasPermissions(this)) {
                DownloadUtil.prepare(this);
            } else {
                DownloadUtil.requestPermissions(this, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns off automatic activity page tracking so that the fragments' own onPageStart and
        // onPageEnd calls name the pages, while onResume and onPause still record the session.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
