/*
 * Plays a single video full screen. The content is one VideoView with a MediaController, which
 * starts on the intent's data uri in onCreate, pauses with the activity and stops playback when it
 * is destroyed.
 */
package com.alsatec.privatesystem.media.video.videoplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alsatec.tools_privacyspacy.BaseActivity;

/**
 * Plays the video of the intent's data uri. "treat-up-as-back" makes the up button go back;
 * "logo-bitmap" is shown as the action bar's logo.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private boolean treatUpAsBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        // The default is false, so without the extra there is no up arrow and the home item falls
        // through to the base class.
        treatUpAsBack = getIntent().getBooleanExtra("treat-up-as-back", false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(treatUpAsBack);
            Bitmap logo = getIntent().getParcelableExtra("logo-bitmap");
            if (logo != null) {
                actionBar.setLogo(new BitmapDrawable(getResources(), logo));
                // Both flags are needed for the action bar to show the logo instead of the default
                // home icon.
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
            }
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going back returns to the caller instead of its parent activity, and only when the extra
        // asked for it.
        if (item.getItemId() == android.R.id.home && treatUpAsBack) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback after the base class has been destroyed.
        videoView.stopPlayback();
    }
}
