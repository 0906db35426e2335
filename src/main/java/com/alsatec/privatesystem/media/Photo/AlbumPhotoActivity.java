/*
 * Shows one album's photo paths, passed in by the launching intent, as a four-column grid where
 * taps pick photos and OK returns them. onCreate builds the views first, then applies the theme
 * colours over them, then fills the adapter. Because of that order, the white toolbar background
 * set during setup is replaced by the theme colour. Selection state lives in PhotoPathAdapter, and
 * each tap toggles one position there; the first tap also shows the bottom bar. OK turns the
 * picked paths into file URIs and hands them back as the result. Cancel, back while the bar shows,
 * or unselecting the last photo clears the selection and hides the bar.
 */
package com.alsatec.privatesystem.media.Photo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.adapter.PhotoPathAdapter;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.ui.BottomBarController;
import com.alsatec.privatesystem.ui.GridItemDecoration;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    private RecyclerView photoRecycler;
    private PhotoPathAdapter photoAdapter;

    /**
     * Wraps the bottom bar view; its isShowing state decides what a tap and the back key do.
     */
    private BottomBarController bottomBar;

    private TextView titleView;
    private TextView emptyView;
    private TextView okButton;
    private TextView cancelButton;

    private View rootView;
    private View toolbarView;
    private View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        initViews();
        applyTheme();
        loadPhotos();
    }

    /**
     * The empty text gets the empty-photo icon drawn above it. Toolbar, bottom bar and grid are
     * set up next, and all of them must exist before applyTheme runs.
     */
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_empty);
        Drawable emptyDrawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, emptyDrawable, null, null);

        rootView = findViewById(R.id.activity_album_photo);
        initToolbar();
        initBottomBar();
        initRecycler();
    }

    private void initToolbar() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbarView = findViewById(R.id.album_photo_toolbar);

        titleView.setOnClickListener(this);
        toolbarView.setBackgroundColor(Color.WHITE);
    }

    private void initBottomBar() {
        bottomView = findViewById(R.id.album_photo_bottom);
        bottomBar = new BottomBarController(bottomView);

        okButton = (TextView) findViewById(R.id.media_bottom_ok);
        cancelButton = (TextView) findViewById(R.id.media_bottom_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initRecycler() {
        photoAdapter = new PhotoPathAdapter(this);
        photoAdapter.setClickListener(this);
        // Four columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        GridItemDecoration photoItemDecoration = new GridItemDecoration();
        photoRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.addItemDecoration(photoItemDecoration);

        // Added rows animate over 150 ms and changed rows, such as a toggled photo, over 200 ms.
        photoRecycler.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));
        photoRecycler.getItemAnimator().setAddDuration(150);
        photoRecycler.getItemAnimator().setChangeDuration(200);

        RecyclerViewHelper.configure(photoRecycler, 0);
    }

    private void applyTheme() {
        final ThemeColors colors = ThemeManager.getThemeColors(this);

        int actionBarColor = colors.getPrimaryColor();
        StatusBarUtils.setStatusBarColor(this, actionBarColor);

        toolbarView.setBackgroundColor(actionBarColor);
        photoRecycler.setBackgroundColor(colors.getBackgroundColor());
        bottomView.setBackgroundColor(colors.getBottomBarColor());

        okButton.setTextColor(colors.getActionColor());
        cancelButton.setTextColor(colors.getActionColor());

        rootView.setBackgroundColor(colors.getBackgroundColor());

        emptyView.setTextColor(colors.getSecondaryTextColor());

        // The edge glow colour is set again on each scroll state change rather than once.
        photoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                EdgeEffectUtils.setEdgeEffectColor(photoRecycler, colors.getEdgeEffectColor());
            }
        });
    }

    /**
     * Reads the paths from "photos_in_album" and the title from "album_name"; a missing or empty
     * list shows only the empty view.
     */
    private void loadPhotos() {
        Intent intent = getIntent();
        ArrayList<String> photos = intent.getStringArrayListExtra("photos_in_album");
        String album = intent.getStringExtra("album_name");

        titleView.setText(album);

        if (photos == null || photos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
        } else {
            // The old count is read before setPaths so the change can be reported as an insert:
            // with 0 rows before and 12 paths, 12 rows from position 0 are inserted. An old count
            // equal to or above the new one marks the first newCount rows changed.
            int dataCount = photoAdapter.getItemCount();
            int newCount = photos.size();
            photoAdapter.setPaths(photos);

            if (newCount > 0) {
                emptyView.setVisibility(View.GONE);
                photoRecycler.setVisibility(View.VISIBLE);
                if (dataCount < newCount) {
                    photoRecycler.smoothScrollToPosition(0);
                    photoAdapter.notifyItemRangeInserted(0, newCount - dataCount);
                } else {
                    photoAdapter.notifyItemRangeChanged(0, newCount);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title goes through onBackPressed, so it too leaves selection mode first when the bar
        // is showing.
        switch (v.getId()) {
            case R.id.toolbar_title:
                onBackPressed();
                break;

            case R.id.media_bottom_cancel:
                cancelSelection();
                break;

            case R.id.media_bottom_ok:
                submitSelection();
                break;
        }
    }

    /**
     * Does nothing when no photo is picked, leaving the activity open.
     */
    private void submitSelection() {
        List<String> picked = photoAdapter.getSelectedPaths();
        if (picked == null || picked.isEmpty())
            return;

        ArrayList<String> paths = new ArrayList<>();
        for (String path : picked) {
            paths.add("file://" + path);
        }

        Intent data = new Intent();
        // Sent back with RESULT_OK; SelectAlbumActivity passes this intent on unchanged to its own
        // caller.
        data.putStringArrayListExtra("gallery_select_result", paths);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!bottomBar.isShowing()) {
            showBottomBar();
        }

        // A selected position is removed and an unselected one added, and only that row is
        // redrawn.
        if (!photoAdapter.isSelected(position)) {
            photoAdapter.addSelected(position);
        } else {
            photoAdapter.removeSelected(position);
        }

        photoAdapter.notifyItemChanged(position);

        // Unselecting the last picked photo ends selection mode; for example, picking position 3
        // and then tapping it again hides the bar.
        if (photoAdapter.getSelectedPaths().isEmpty())
            cancelSelection();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        //ignore
    }

    protected void showBottomBar() {
        bottomBar.show();
    }

    protected void cancelSelection() {
        clearSelection();
        bottomBar.hide();
    }

    protected void clearSelection() {
        // Every row is rebound, since any of them may have been selected.
        photoAdapter.clearSelected();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only when the bar is hidden does it close the
        // activity.
        if (bottomBar.isShowing()) {
            cancelSelection();
        } else {
            super.onBackPressed();
        }
    }
}
