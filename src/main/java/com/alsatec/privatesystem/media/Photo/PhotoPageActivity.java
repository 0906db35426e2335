/*
 * Pages full-screen through hidden photos: either all of them, or one album named in the intent. A
 * toolbar and a bottom bar offer delete, unhide and share. PhotoPresenter loads the photos and
 * reports them through the callback methods, which fill PhotoPagerAdapter and choose the page to
 * show. The controls start hidden; a page tap toggles them with a 300 ms slide and fade. Once
 * shown, a two-second timer hides them again unless a button press cancels it. ProgressEvent
 * messages from EventBus, handled on the main thread, open, refresh and close a LoadingDialog.
 */
package com.alsatec.privatesystem.media.Photo;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.media.Photo.adapter.PhotoPagerAdapter;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.presenter.PhotoPresenter;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPageActivity extends BaseActivity implements View.OnClickListener,
        PhotoPagerAdapter.PagerClickListener, MediaContract.PhotoViewCallback {
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private MediaContract.PhotoView presenter;

    private ImageView deleteButton;
    private ImageView showButton;
    private ImageView shareButton;

    private View contentLayout;
    private View bottomBar;

    private LoadingDialog progressDialog;

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Holds the latest pending auto-hide; cancelFullScreen unsubscribes it and each
     * scheduleFullScreen call replaces it.
     */
    private Subscription fullScreenDelay;
    /**
     * True until the first photo list arrives, so startPosition is applied only once.
     */
    private boolean firstLoad = true;
    /**
     * Changes as soon as a show or hide animation starts, not when it ends.
     */
    private boolean controlsHidden = true;

    /**
     * Page asked for by the "position" extra; currentPosition tracks the page on screen.
     */
    private int startPosition = 0;
    private int currentPosition = 0;
    private String albumName;
    private String albumPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_page);
        // Unregistered in onDestroy, so progress events reach the activity only between these two
        // points.
        EventBus.getDefault().register(this);

        // Order matters. readIntent fills albumName and albumPath for initPresenter, and the
        // presenter must exist before initViews hands it to the pager adapter. applyTheme then
        // colours the views just found.
        readIntent(getIntent());
        initPresenter();
        initViews();

        applyTheme();

        hideControls();
    }

    private void readIntent(Intent intent) {
        if (intent == null)
            return;

        startPosition = intent.getIntExtra("position", 0);
        albumName = intent.getStringExtra("album_name");
        albumPath = intent.getStringExtra("album_path");
    }

    private void initPresenter() {
        this.presenter = new PhotoPresenter(this, this);
        // A null or empty album name loads every hidden photo; otherwise only the album at
        // albumPath is loaded.
        if (TextUtils.isEmpty(albumName)) {
            presenter.loadHiddenPhotos();
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }

    private void applyTheme() {
        Window window = getWindow();
        // The window behind the pager is black whatever the theme.
        window.getDecorView().setBackgroundColor(Color.BLACK);

        final ThemeColors colors = ThemeManager.getThemeColors(this);
        int actionBarColor = colors.getPrimaryColor();

        StatusBarUtils.setStatusBarColor(this, actionBarColor);
        toolbar.setBackgroundColor(actionBarColor);
        bottomBar.setBackgroundColor(colors.getBottomBarColor());

        deleteButton.setColorFilter(colors.getActionColor());
        showButton.setColorFilter(colors.getActionColor());
        shareButton.setColorFilter(colors.getActionColor());

        EdgeEffectUtils.setEdgeEffectColor(viewPager, colors.getEdgeEffectColor());
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_show_photo);

        toolbar = (Toolbar) findViewById(R.id.photo_page_toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager_photo_page);
        pagerAdapter = new PhotoPagerAdapter(this, presenter);
        pagerAdapter.setListener(this);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                // Title reads position over count: page index 2 of 10 gives "3/10", since
                // File.separator is the slash on Android.
                String title = (i + 1) + File.separator + pagerAdapter.getCount();
                titleView.setText(title);
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setAdapter(pagerAdapter);

        bottomBar = findViewById(R.id.photo_page_bottom);
        bottomBar.setVisibility(View.VISIBLE);

        deleteButton = (ImageView) findViewById(R.id.media_bottom_delete);
        deleteButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.media_bottom_share);
        shareButton.setOnClickListener(this);

        showButton = (ImageView) findViewById(R.id.media_bottom_show);
        showButton.setOnClickListener(this);

        // Both bars start gone; showControls makes them visible again before animating them in.
        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenPhotosLoaded(List<PrivacyPhoto> photos) {
        displayPhotos(photos);
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        // With no albums there is nothing to page through, so the viewer closes.
        if (albums == null || albums.isEmpty()) {
            finish();
            return;
        }

        // Photos of all albums are joined in list order into one pager list.
        List<PrivacyPhoto> photos = new ArrayList<>();
        for (PhotoAlbum album : albums) {
            photos.addAll(album.getPhotos());
        }

        displayPhotos(photos);
    }

    private void displayPhotos(List<PrivacyPhoto> photos) {
        // A null or empty list closes the viewer.
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }

        pagerAdapter.setPhotos(photos);

        // The intent's position is used only for the first list. Later lists keep the page the
        // user is on, jumping there without animation.
        if (firstLoad) {
            viewPager.setCurrentItem(startPosition, false);
            currentPosition = startPosition;
            firstLoad = false;
        } else {
            viewPager.setCurrentItem(currentPosition, false);
        }

        // Uses the new list's size: currentPosition 4 with 7 photos shows "5/7".
        String title = (currentPosition + 1) + File.separator + photos.size();
        titleView.setText(title);
    }

    @Override
    public void showProgressDialog(int total, String msg) {
        // Any dialog already open is dismissed first, so only the newest one stays on screen.
        hideProgress();

        // The dialog gets the total step count; each "update_progress" event then calls refresh on
        // it.
        progressDialog = new LoadingDialog(this, total);
        progressDialog.setMessage(msg);
        progressDialog.show();
        Log.d("PhotoPageActivity", "-----showProgress: ");
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void updateProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.refresh();
    }

    @Override
    public void onOperationComplete(String msg) {
        //ignore
    }

    @Override
    public void onBackPressed() {
        // Back always closes the viewer, whatever state the controls are in.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Cancels any pending auto-hide so the controls stay up while a button's dialog or action
        // is under way.
        cancelFullScreen();

        switch (v.getId()) {
            case R.id.toolbar_title:
                finish();
                break;

            case R.id.media_bottom_delete:
                confirmDelete();
                break;

            case R.id.media_bottom_share:
                shareCurrentPhoto();
                break;

            case R.id.media_bottom_show:
                confirmDecrypt();
                break;
        }
    }

    /**
     * Each tap switches the controls to the other state.
     */
    @Override
    public void onPageClick(View view, int position) {
        if (controlsHidden) {
            showControls();
        } else {
            hideControls();
        }

        // controlsHidden already holds the new state here, because showControls and hideControls
        // set it as their animations start.
        scheduleFullScreen();
    }


    private void shareCurrentPhoto() {
        // Sends a start request with the unlock action and a start_type extra to
        // AppLockBootService before passing the current photo to the presenter for sharing.
        Intent startUnlock = new Intent(this, AppLockBootService.class);
        startUnlock.setAction("ACTION_START_UNLOCK_ACTIVITY");
        startUnlock.putExtra("start_type", "privacysystem");
        startService(startUnlock);

        PrivacyPhoto photo = pagerAdapter.getPhoto(currentPosition);
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(photo);
        presenter.sharePhotos(photos);
    }

    @Override
    public void onGalleryPhotosLoaded(List<String> paths) {
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {
        if (uris == null || uris.isEmpty())
            return;

        Log.d("xxx", "sharePhoto " + uris.get(0));
        Intent intent = MediaFileUtils.createShareIntent(this, "image/*", uris);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void confirmDelete() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_delete);

        // Both buttons share this listener: only the positive one deletes, and either one restarts
        // the auto-hide that onClick cancelled.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    deleteCurrent();
                scheduleFullScreen();
            }
        };

        showConfirmDialog(title, msg, listener);
    }

    private void confirmDecrypt() {
        String title = getString(R.string.title_confirm);
        String msg = getString(R.string.msg_confirm_decrypt);

        // Same pattern as confirmDelete, with unhiding in place of deletion.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    decryptCurrent();
                scheduleFullScreen();
            }
        };

        showConfirmDialog(title, msg, listener);
    }

    private void decryptCurrent() {
        // Acts on the page now shown, wrapped in a one-element list for the presenter.
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(pagerAdapter.getPhoto(currentPosition));
        presenter.unhidePhotos(photos);
    }

    private void deleteCurrent() {
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(pagerAdapter.getPhoto(currentPosition));
        presenter.deletePhotos(photos);
    }

    private void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the dialog closes only through OK or Cancel, and the listener runs
        // either way.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    public void hideSystemUi() {
        // Sticky immersive mode lets a swipe show the system bars briefly without leaving
        // full-screen.
        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUi() {
        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void showControls() {
        showSystemUi();
        bottomBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);

        View decorView = getWindow().getDecorView();

        //全屏显示,StatusBar悬浮
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // value runs from 0 to 1. The toolbar moves from one full height above its place
                // down into place, and the bottom bar from one height below up into place, while
                // both fade in.
                float value = (float) animation.getAnimatedValue();
                toolbar.setAlpha(value);
                toolbar.setTranslationY(toolbar.getHeight() * (value - 1));

                bottomBar.setAlpha(value);
                bottomBar.setTranslationY(bottomBar.getHeight() * (1 - value));

                View decorView = getWindow().getDecorView();
                // A view tagged "StatusBarView" in the decor, if there is one, becomes visible
                // along with the controls.
                View statusBarView = decorView.findViewWithTag("StatusBarView");
                if(statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
            }
        });

        animator.start();
        // Set right after start, before any frame update, so a hide animation still running sees
        // the change at its last frame.
        controlsHidden = false;
    }

    private void hideControls() {
        hideSystemUi();

        // Runs from 1 to 0, so the same formulas as showControls slide the bars back out and fade
        // them.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setAlpha(value);
                toolbar.setTranslationY(toolbar.getHeight() * (value - 1));

                bottomBar.setAlpha(value);
                bottomBar.setTranslationY(bottomBar.getHeight() * (1 - value));

                // At the end the bars go, unless a tap has shown them again meanwhile.
                if (value == 0 && controlsHidden) {
                    toolbar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);

                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    View decorView = getWindow().getDecorView();
                    View statusBarView = decorView.findViewWithTag("StatusBarView");
                    if(statusBarView != null) {
                        statusBarView.setVisibility(View.GONE);
                    }

                }
            }
        });

        animator.start();
        // Set before the first update runs, so the listener's end check sees this state unless a
        // later show changes it.
        controlsHidden = true;
    }

    private void scheduleFullScreen() {
        // With the controls hidden any pending delay is cancelled. Otherwise a new delay is
        // started.
        if (controlsHidden) {
            cancelFullScreen();
        } else {
            // hide the controls again after two seconds
            fullScreenDelay = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // The emitted tick is cast and ignored. observeOn delivers it on the
                            // main thread, where hideControls can touch views.
                            onDelayElapsed((Long) o);
                        }

                        public void onDelayElapsed(Long num) {
                            hideControls();
                        }
                    });
        }
    }

    private void cancelFullScreen() {
        // Only a delay still pending is unsubscribed; one that has fired or was already cancelled
        // is left alone.
        if (fullScreenDelay != null && !fullScreenDelay.isUnsubscribed()) {
            Log.d("xxx", "cancleDelayFullScreen");
            fullScreenDelay.unsubscribe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        String action = event.type;
        if (TextUtils.equals(action, "show_progress")) {
            showProgressDialog(event.count, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            hideProgress();
            onOperationComplete(event.message);
        }
    }

    @Override
    protected void onResume() {
        // Runs before super. Since onCreate leaves the controls hidden, a first resume only
        // cancels any pending delay.
        scheduleFullScreen();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Besides unregistering from EventBus, this releases the pager adapter and presenter and
        // dismisses any open progress dialog.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        viewPager = null;
        hideProgress();
        if (presenter != null) {
            presenter.release();
        }
        progressDialog = null;
    }
}
