/*
 * Shows hidden videos full-screen in a swipeable pager, with a toolbar and a bottom bar for
 * delete, share and unhide. On create it reads the start position and album from the intent and
 * asks a VideoImporter presenter to load either all hidden videos or one album. The pager is
 * filled when the presenter calls back through onHiddenVideosLoaded or onAlbumsLoaded. Tapping a
 * page toggles the bars, which fade over 300 ms and hide again two seconds after being shown.
 * Progress for long operations arrives as EventBus events, and played video paths go to the
 * presenter's encryptPlayed when the activity is destroyed.
 */
package com.alsatec.privatesystem.media.video;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.adapter.VideoPreviewPagerAdapter;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.presenter.VideoImporter;
import com.alsatec.privatesystem.media.video.videoplayer.VideoPlayActivity;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoPageActivity extends BaseActivity implements View.OnClickListener,
        MediaContract.VideoViewCallback, VideoPreviewPagerAdapter.PagerItemClickListener {
    private Toolbar toolbar;
    private View bottomBar;
    private View fullscreenLayout;
    private TextView titleView;
    private VideoPreviewPagerAdapter adapter;
    private ViewPager viewPager;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView showButton;
    private LoadingDialog progressDialog;
    /**
     * Pending two-second timer that hides the bars; cancelFullScreenTimer unsubscribes it.
     */
    private Subscription delaySubscription;
    private MediaContract.VideoView presenter;
    /**
     * True until the first list arrives, so only the first load jumps to initialPosition and later
     * reloads keep currentPosition.
     */
    private boolean firstLoad = true;
    /**
     * Starts true to match initViews, which leaves both bars GONE.
     */
    private boolean barsHidden = true;
    private int initialPosition = 0;
    /**
     * Kept in step by onPageSelected and showVideos; delete, share and unhide all act on the video
     * at this index.
     */
    private int currentPosition = 0;
    private String albumName;
    private String albumPath;
    /**
     * Holds each played path once, so a video played twice is encrypted again only once.
     */
    private Set<String> playedVideoPaths = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before loadVideos, which picks its query from albumName. initViews
        // must run before applyTheme and hideBars, which both use the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_page);
        EventBus.getDefault().register(this);
        readIntent(getIntent());
        loadVideos();
        initViews();
        applyTheme();
        hideBars();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // Without an intent the defaults stay: position 0 and a null album name, so all hidden
            // videos are loaded.
            initialPosition = intent.getIntExtra("position", 0);
            albumName = intent.getStringExtra("album_name");
            albumPath = intent.getStringExtra("album_path");
        }
    }

    private void loadVideos() {
        presenter = new VideoImporter(this, this);
        // An empty or missing album name means all hidden videos; otherwise the presenter loads
        // the album at albumPath.
        if (TextUtils.isEmpty(albumName)) {
            presenter.loadHiddenVideos();
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }

    private void applyTheme() {
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // The toolbar and status bar take the primary color, and the three bottom icons are tinted
        // with the icon color over a black window.
        ThemeColors themeColors = ThemeManager.getThemeColors(this);
        int color = themeColors.getPrimaryColor();
        StatusBarUtils.setStatusBarColor(this, color);
        toolbar.setBackgroundColor(color);
        bottomBar.setBackgroundColor(themeColors.getBottomBarColor());
        deleteButton.setColorFilter(themeColors.getIconColor());
        showButton.setColorFilter(themeColors.getIconColor());
        shareButton.setColorFilter(themeColors.getIconColor());
        EdgeEffectUtils.setEdgeEffectColor(viewPager, themeColors.getEdgeEffectColor());
    }

    private void initViews() {
        fullscreenLayout = findViewById(R.id.layout_show_photo);
        toolbar = (Toolbar) findViewById(R.id.photo_page_toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager_photo_page);
        adapter = new VideoPreviewPagerAdapter(this);
        adapter.setPagerItemListener(this);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Builds the "n/total" title with File.separator as the slash, e.g. position 2 of
                // 5 pages gives "3/5".
                String title = (position + 1) + File.separator + adapter.getCount();
                titleView.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        };
        viewPager.addOnPageChangeListener(listener);
        viewPager.setAdapter(adapter);
        bottomBar = findViewById(R.id.photo_page_bottom);
        bottomBar.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.media_bottom_delete);
        deleteButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.media_bottom_share);
        shareButton.setOnClickListener(this);
        showButton = (ImageView) findViewById(R.id.media_bottom_show);
        showButton.setOnClickListener(this);
        // The bars start hidden; the later hideBars call then only runs its fade and full-screen
        // flags.
        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }


    public void showProgress(int total, String message) {
        // Dismisses any open dialog first, so a second show_progress event replaces the old dialog
        // instead of stacking a new one on top.
        hideProgress();
        progressDialog = new LoadingDialog(this, total);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void updateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.refresh();
        }
    }

    @Override
    public void onOperationComplete(String error) {

    }

    @Override
    public void onMediaOperationDone(String error) {
        Log.d("PhotoPageActivity", "error = " + error);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any button press stops the auto-hide timer so the bars stay while a dialog is open; the
        // dialog listeners restart it.
        cancelFullScreenTimer();
        switch (v.getId()) {
            case R.id.toolbar_title:
                finish();
                break;
            case R.id.media_bottom_delete:
                confirmDelete();
                break;
            case R.id.media_bottom_share:
                shareCurrent();
                break;
            case R.id.media_bottom_show:
                confirmDecrypt();
                break;
        }
    }

    @Override
    public void onPagerItemClick(View view) {
        switch (view.getId()) {
            case R.id.video_play:
                PrivacyVideo video = (PrivacyVideo) view.getTag();
                // The path is recorded before playback starts; the set keeps it once no matter how
                // often it is played.
                playedVideoPaths.add(video.getPath());
                presenter.playVideo(video);
                break;
            case R.id.image_view_big_photo:
                // Toggles the bars; scheduleFullScreen then starts the two-second timer if they
                // are now shown, or cancels it if they are now hidden.
                if (barsHidden) {
                    showBars();
                } else {
                    hideBars();
                }
                scheduleFullScreen();
                break;
        }
    }

    private void shareCurrent() {
        // The lock service gets the unlock-activity action before the current video goes to the
        // presenter; the result comes back through onShareUrisReady.
        Intent intent = new Intent(this, AppLockBootService.class);
        intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
        intent.putExtra("start_type", "privacysystem");
        startService(intent);
        // The presenter works on lists, so the current video is wrapped in a one-item list;
        // deleteCurrent and decryptCurrent do the same.
        PrivacyVideo video = adapter.getVideo(this.currentPosition);
        List<PrivacyVideo> videos = new ArrayList<>();
        videos.add(video);
        presenter.shareVideos(videos);
    }

    private void confirmDelete() {
        showConfirmDialog(getString(R.string.title_confirm),
                getString(R.string.msg_confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteCurrent();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                        // Runs for either button, so the auto-hide timer resumes whether or not
                        // the delete happened.
                        scheduleFullScreen();
                    }
                }
        );
    }

    private void confirmDecrypt() {
        showConfirmDialog(getString(R.string.title_confirm),
                getString(R.string.msg_confirm_decrypt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                decryptCurrent();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                        scheduleFullScreen();
                    }
                }
        );
    }

    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, so one of the two buttons must close it. Both share one
        // listener, which tells them apart by the which argument.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        dialog.show();
    }

    private void decryptCurrent() {
        PrivacyVideo video = adapter.getVideo(this.currentPosition);
        List<PrivacyVideo> videos = new ArrayList<>();
        videos.add(video);
        presenter.unhideVideos(videos);
    }

    private void deleteCurrent() {
        PrivacyVideo video = adapter.getVideo(this.currentPosition);
        List<PrivacyVideo> videos = new ArrayList<>();
        videos.add(video);
        presenter.deleteVideos(videos);
    }

    @Override
    public void onHiddenVideosLoaded(List<PrivacyVideo> videos) {
        showVideos(videos);
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> videoAlbums) {
        try {
            // No albums means nothing to show, so the activity closes.
            if (videoAlbums == null || videoAlbums.isEmpty()) {
                finish();
                return;
            }
            List<PrivacyVideo> videos = new ArrayList<>();
            // Album lists are concatenated in album order, which decides the page indices; an
            // exception while building the list is only printed, and the pager keeps what it had.
            for (VideoAlbum album : videoAlbums) {
                videos.addAll(album.getVideos());
            }
            showVideos(videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVideos(List<PrivacyVideo> videos) {
        // An empty result closes the activity, which also covers the case where every video has
        // been deleted or unhidden.
        if (videos == null || videos.size() == 0) {
            finish();
        } else {
            adapter.setVideos(videos);
            if (firstLoad) {
                viewPager.setCurrentItem(initialPosition, false);
                currentPosition = initialPosition;
                firstLoad = false;
            } else {
                // A reload keeps the page the user was on rather than going back to the start
                // position.
                viewPager.setCurrentItem(currentPosition, false);
            }
            String title = (currentPosition + 1) + File.separator + videos.size();
            titleView.setText(title);
        }
    }


    @Override
    public void onDeviceVideosLoaded(List<PrivacyVideo> videos) {

    }

    @Override
    public void onShareUrisReady(List<Uri> data) {
        Intent share = MediaFileUtils.createShareIntent(this, "video/*", data);
        // The share intent is started only when createShareIntent returns one.
        if (share != null) {
            startActivity(share);
        }
    }

    @Override
    public void onPlayUriReady(Uri uri) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra("mediatek.intent.extra.ALL_VIDEO_FOLDER", true);
        intent.putExtra("treat-up-as-back", true);
        intent.putExtra("mediatek.intent.extra.ENABLE_VIDEO_LIST", true);
        intent.putExtra("logo-bitmap", BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_app));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // While the bars are shown, hide them again after two seconds.
    private void scheduleFullScreen() {
        // With the bars already hidden there is nothing to schedule, so a pending timer is only
        // cancelled.
        if (barsHidden) {
            cancelFullScreenTimer();
        } else {
            // The timer runs on the computation scheduler and delivers on the main thread, because
            // hideBars touches views.
            delaySubscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onDelayElapsed((Long) o);
                        }

                        public void onDelayElapsed(Long beat) {
                            hideBars();
                        }
                    });
        }
    }

    private void cancelFullScreenTimer() {
        if (delaySubscription != null && !delaySubscription.isUnsubscribed()) {
            Log.d("xxx", "cancleDelayFullScreen");
            delaySubscription.unsubscribe();
        }
    }

    public void hideSystemUi() {
        // Stable full-screen layout with immersive-sticky hides the system bars; a swipe from the
        // edge shows them only for a moment.
        fullscreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUi() {
        fullscreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void showBars() {
        showSystemUi();
        bottomBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        // The system bars are shown but the layout stays full-screen, so the toolbar and bottom
        // bar overlay the video and the page does not jump.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setAlpha(value);
                int height = toolbar.getHeight();
                // The toolbar slides down from above and the bottom bar up from below: with a
                // 56-pixel toolbar, value 0.5 gives a translation of -28 and value 1 gives 0.
                toolbar.setTranslationY((value - 1) * height);
                bottomBar.setAlpha(value);
                bottomBar.setTranslationY((1.0f - value) * bottomBar.getHeight());
                View statusView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
        // Set right after the animation starts, so a tap during the fade-in already counts as
        // shown.
        barsHidden = false;
    }

    private void hideBars() {
        hideSystemUi();
        // The reverse of showBars: value runs from 1 to 0, moving both bars off screen while they
        // fade.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setAlpha(value);
                int height = toolbar.getHeight();
                toolbar.setTranslationY((value - 1) * height);
                bottomBar.setAlpha(value);
                bottomBar.setTranslationY((1.0f - value) * bottomBar.getHeight());
                // The last frame lands exactly on 0.0f, so this runs only when the fade ends; the
                // bars go then, unless a tap has shown them again meanwhile.
                if (value == 0 && barsHidden) {
                    toolbar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    View statusView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (statusView != null) {
                        statusView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
        // Set before the first animation frame runs, so the end-of-fade check in the listener sees
        // true unless showBars has run since.
        barsHidden = true;
    }


    /**
     * EventBus calls this on the main thread. Unknown actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        String action = event.type;
        // "show_complete" both closes the dialog and reports the result; "show_open_complete"
        // parses the event's URI and starts playback of it.
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.count, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            hideProgress();
            onMediaOperationDone(event.message);
        } else if (TextUtils.equals(action, "show_open_complete")) {
            onPlayUriReady(Uri.parse(event.uri));
        }
    }

    @Override
    protected void onResume() {
        // Restarts the auto-hide timer when the screen comes back with the bars shown; with them
        // hidden it only cancels.
        scheduleFullScreen();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops progress events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        cancelFullScreenTimer();
        // Played paths are copied into a list and handed to the presenter before it is released
        // and nulled below, which is why this step comes first.
        if (this.playedVideoPaths != null && !this.playedVideoPaths.isEmpty()) {
            presenter.encryptPlayed(new ArrayList<>(playedVideoPaths));
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        viewPager = null;
        // Dismisses a progress dialog that is still open so it does not outlive the activity.
        hideProgress();
        progressDialog = null;
    }


}
