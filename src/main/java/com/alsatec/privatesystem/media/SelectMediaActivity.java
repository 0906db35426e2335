/*
 * Hosts one media selection fragment, photo or video as chosen by the intent's fragment_id, and
 * gives that fragment the first say on back presses. Callers set up the intent with putFragmentId,
 * which also stores the enter_from tag the fragment receives. Resume and pause are reported to
 * both analytics libraries.
 */
package com.alsatec.privatesystem.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.fragment.SelectPhotoFragment;
import com.alsatec.privatesystem.media.video.fragment.SelectVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class SelectMediaActivity extends BaseActivity {
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        initFragment(savedInstanceState);
    }

    private void initFragment(Bundle savedInstanceState) {
        // The whole content area is the fallback container when the layout has no fragment_content
        // view; the same id is used later to find the fragment on back.
        containerId = android.R.id.content;
        if (findViewById(R.id.fragment_content) != null) {
            containerId = R.id.fragment_content;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = createFragment();
        // An unknown fragment_id leaves the activity with no fragment; a screen made again (the
        // phone turned) keeps the one the system brought back.
        if (fragment != null && savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, fragment);
            ft.commit();
        }
    }

    private Fragment createFragment() {
        SelectMediaFragment fragment = null;
        switch (getFragmentId()) {
            case 1:
                fragment = SelectPhotoFragment.newInstance(getIntent().getStringExtra("enter_from"));
                break;
            case 2:
                fragment = SelectVideoFragment.newInstance(getIntent().getStringExtra("enter_from"));
                break;
        }
        return fragment;
    }

    private int getFragmentId() {
        // A missing fragment_id means 1, the photo picker.
        return getIntent().getIntExtra("fragment_id", 1);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment instanceof SelectMediaFragment) {
            // handleBackPress returns false when it used the press to cancel a selection, so the
            // activity stays; true lets the default back run.
            if (((SelectMediaFragment) fragment).handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public static void putFragmentId(Intent intent, int fragmentId) {
        intent.putExtra("fragment_id", fragmentId);
        // Only ids 1 and 2 get an enter_from value; any other id leaves it unset, and
        // createFragment returns null for it.
        if (fragmentId == 1) {
            intent.putExtra("enter_from", "enter_photo");

        } else if (fragmentId == 2) {
            intent.putExtra("enter_from", "enter_video");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Automatic per-activity duration tracking is turned off before this screen's resume is
        // reported.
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
