/*
 * Lists photo albums to pick from, opens AlbumPhotoActivity on the chosen album's paths, and hands
 * that screen's OK result back to its own caller. AlbumListPresenter is created after the views
 * and theme exist, and its onConfirm is called at once. Albums given to showAlbums fill
 * AlbumSelectAdapter, or the empty view shows instead. The presenter's onCancel runs in onDestroy.
 */
package com.alsatec.privatesystem.media.Photo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.adapter.AlbumSelectAdapter;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbumSummary;
import com.alsatec.privatesystem.media.Photo.presenter.AlbumListPresenter;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privacyfile.view.RecyclerDividerDecoration;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumActivity extends BaseActivity implements View.OnClickListener,
        ItemClickListener, MediaContract.AlbumCallback {

    private TextView titleView;
    private TextView emptyView;

    private View titleSpace;
    private View rootView;

    private Toolbar toolbar;
    private RecyclerView albumRecycler;
    private AlbumSelectAdapter albumAdapter;
    private MediaContract.ActionCallback presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        initViews();

        applyTheme();

        // Created last because the presenter receives this activity as its callback, and
        // showAlbums uses the adapter and views set up above.
        presenter = new AlbumListPresenter(this, this);
        presenter.onConfirm();
    }

    private void applyTheme() {
        final ThemeColors colors = ThemeManager.getThemeColors(this);

        int toolbarColor = colors.getPrimaryColor();
        StatusBarUtils.setStatusBarColor(this, toolbarColor);

        toolbar.setBackgroundColor(toolbarColor);
        albumRecycler.setBackgroundColor(colors.getBackgroundColor());
        rootView.setBackgroundColor(colors.getBackgroundColor());
        // The strip under the title takes the same divider colour as the row dividers added below.
        titleSpace.setBackgroundColor(colors.getDividerColor());

        // Dividers are added here rather than in initViews because their colour comes from the
        // theme.
        RecyclerDividerDecoration itemDivider = new RecyclerDividerDecoration();
        itemDivider.setColor(colors.getDividerColor());
        itemDivider.setDividerSize(1);
        albumRecycler.addItemDecoration(itemDivider);

        emptyView.setTextColor(colors.getSecondaryTextColor());

        // The edge glow colour is applied again on each scroll state change.
        albumRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                EdgeEffectUtils.setEdgeEffectColor(albumRecycler, colors.getEdgeEffectColor());
            }
        });
    }

    private void initViews() {
        titleSpace = findViewById(R.id.album_activity_title_space);
        rootView = findViewById(R.id.activity_select_album);

        toolbar = (Toolbar) findViewById(R.id.album_activity_title);

        // The title is looked up inside the toolbar; tapping it closes the screen.
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.photo_select_album_title);
        titleView.setOnClickListener(this);

        albumAdapter = new AlbumSelectAdapter(this);
        albumAdapter.setClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        albumRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setAdapter(albumAdapter);
        // Added rows animate over 150 ms and changed rows over 200 ms.
        albumRecycler.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));
        albumRecycler.getItemAnimator().setAddDuration(150);
        albumRecycler.getItemAnimator().setChangeDuration(200);
        RecyclerViewHelper.configure(albumRecycler, 0);

        emptyView = (TextView) findViewById(R.id.tv_empty);
        Drawable emptyDrawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        // The empty-photo icon is drawn above the empty text.
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, emptyDrawable, null, null);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter's list is cast to PhotoAlbumSummary, so a row position indexes straight into
        // it.
        PhotoAlbumSummary album = (PhotoAlbumSummary) albumAdapter.getAlbums().get(position);

        List<String> paths = album.getPhotoPaths();
        // Paths are copied into an ArrayList because putStringArrayListExtra takes only that type.
        // The extra keys match what AlbumPhotoActivity reads.
        ArrayList<String> photos = new ArrayList<>();
        photos.addAll(paths);
        String albumName = album.getName();

        Intent intent = new Intent(this, AlbumPhotoActivity.class);
        intent.putStringArrayListExtra("photos_in_album", photos);
        intent.putExtra("album_name", albumName);
        // Request code 107 is matched again in onActivityResult.
        startActivityForResult(intent, 107);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        //ignore
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
                finish();
                break;
        }
    }

    @Override
    public void showAlbums(ArrayList<PhotoAlbumSummary> albums) {
        // A null or empty list hides the recycler and shows the empty view.
        if (albums == null || albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            albumRecycler.setVisibility(View.GONE);
        } else {
            // Both sizes are taken before setAlbums. If the list grows, the new rows are reported
            // as inserted at the top: 3 old and 5 new albums inserts positions 0 and 1. A shorter
            // list is reported as a whole; one of the same size marks every row changed.
            int dataCount = albumAdapter.getItemCount();
            int newCount = albums.size();
            albumAdapter.setAlbums(albums);

            if (newCount > 0) {
                emptyView.setVisibility(View.GONE);
                albumRecycler.setVisibility(View.VISIBLE);
                if (dataCount < newCount) {
                    albumRecycler.smoothScrollToPosition(0);
                    albumAdapter.notifyItemRangeInserted(0, newCount - dataCount);
                } else if (dataCount > newCount) {
                    albumAdapter.notifyDataSetChanged();
                } else {
                    albumAdapter.notifyItemRangeChanged(0, newCount);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                albumRecycler.setVisibility(View.GONE);
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the album screen is forwarded, with its intent, and closes this
        // list. A cancel leaves the user here to pick another album.
        if (resultCode == RESULT_OK && requestCode == 107) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told to stop before the activity's own teardown.
        presenter.onCancel();
        super.onDestroy();
    }
}
