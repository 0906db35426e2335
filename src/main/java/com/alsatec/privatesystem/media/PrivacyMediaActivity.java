/*
 * Hosts the main photo or the main video fragment, chosen by the "fragment_id" extra, which
 * defaults to 1 for photos. The fragment goes into R.id.fragment_content when the layout has that
 * view, and into the window content root otherwise. Back presses go to the fragment first.
 * onResume and onPause send paired lifecycle reports to MobclickAgent and AnalyticsHelper.
 */
package com.alsatec.privatesystem.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.fragment.PrivacyPhotoMainFragment;
import com.alsatec.privatesystem.media.video.fragment.PrivacyVideoMainFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class PrivacyMediaActivity extends BaseActivity {

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_media);
        initFragment();
    }

    private void initFragment() {

        containerId = android.R.id.content;
        // The content root is kept only when the inflated layout lacks fragment_content.
        if (findViewById(R.id.fragment_content) != null) {
            containerId = R.id.fragment_content;
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replace: a screen made again (the phone turned) drops the list it got back.
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
    }

    private Fragment createFragment() {

        Fragment fragment = null;

        int fragmentId = getFragmentType();

        // Values other than 1 or 2 leave the fragment null, so nothing is committed and the
        // container stays empty.
        switch (fragmentId) {
            case 1:
                fragment = PrivacyPhotoMainFragment.newInstance();
                break;
            case 2:
                fragment = PrivacyVideoMainFragment.newInstance();
                break;
        }

        return fragment;
    }

    private int getFragmentType() {
        Intent intent = getIntent();
        return intent.getIntExtra("fragment_id", 1);
    }

    @Override
    public void onBackPressed() {
        // Looks up the fragment by the container chosen in initFragment, so the lookup must use
        // the same id the fragment was placed with.
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment instanceof PrivacyMediaMainFragment) {
            // Default back handling runs only when handleBackPressed() returns true; a press that
            // ends a selection (false) is swallowed here.
            if (((PrivacyMediaMainFragment)fragment).handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The duration flag is set before the resume report; each resume here is paired with the
        // pause reports in onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onResume(this);
        AnalyticsHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AnalyticsHelper.onPause(this);
    }
}
