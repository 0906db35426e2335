/*
 * Hosts a single photo or video album fragment, chosen by the "fragment_type" extra and given the
 * album path and name from the intent. It places the fragment in the window content root and hands
 * back presses to it first.
 */
package com.alsatec.privatesystem.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.fragment.PrivacyPhotoFragment;
import com.alsatec.privatesystem.media.video.fragment.PrivacyVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class PrivacyAlbumActivity extends BaseActivity {

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_album);
        initFragment(savedInstanceState);
    }

    private void initFragment(Bundle savedInstanceState) {

        // The window's content root is used as the container, so the fragment fills the screen
        // over whatever the layout inflated.
        containerId = android.R.id.content;

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // createFragment runs even when the screen is rebuilt; in that case its result is
        // discarded.
        Fragment fragment = createFragment();
        // A screen made again (the phone turned) keeps the fragment the system brought back.
        if (fragment != null && savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, fragment);
            transaction.commit();
        }
    }

    private Fragment createFragment() {

        Fragment fragment = null;

        Intent intent = getIntent();
        String albumName = intent.getStringExtra("album_name");
        String albumPath = intent.getStringExtra("album_path");
        // A missing extra defaults to 100, the photo fragment; any value other than 100 or 101
        // leaves the fragment null, and nothing is added.
        int fragmentId = intent.getIntExtra("fragment_type", 100);

        switch (fragmentId) {
            case 100:
                fragment = PrivacyPhotoFragment.newInstance(albumPath, albumName);
                break;
            case 101:
                fragment = PrivacyVideoFragment.newInstance(albumPath, albumName);
                break;
        }

        return fragment;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment instanceof PrivacyMediaFragment) {
            // A true result lets default back handling close the screen; false means the fragment
            // used up the press.
            if (((PrivacyMediaFragment)fragment).handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }
}
