/*
 * Lets the user pick a cover for one media type from a two-column grid. The list starts with the
 * current cover bytes when the caller sends them, then four bundled drawables, then a last tile
 * that opens the gallery. A tap on a ready cover saves it through MediaCoverUtils and closes the
 * screen. The last tile instead runs gallery pick, then system crop, then saves the cropped file's
 * path. The same list object backs the adapter, so tapped positions index straight into coverData.
 */
package com.alsatec.privatesystem.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.utils.UriUtils;
import com.alsatec.privatesystem.media.Photo.view.GridSpacingItemDecoration;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.privatesystem.media.util.MediaCoverUtils;

import java.io.File;
import java.util.ArrayList;

public class SelectCoverActivity extends BaseActivity implements ItemClickListener {
    private int mediaType;

    private TextView titleView;
    private View toolbar;

    private RecyclerView recyclerView;
    private CoverAdapter adapter;
    private ArrayList<Object> coverData;
    private ProgressDialog progressDialog;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cover);
        // initData must run before loadCovers so that the current cover, when given, stays at
        // position 0 ahead of the bundled names.
        initData();
        initViews();
        applyTheme();
        loadCovers();
    }

    private void applyTheme() {
        ThemeColors colors = ThemeManager.getThemeColors(this);
        StatusBarUtils.setStatusBarColor(this, colors.getPrimaryColor());

        toolbar.setBackgroundColor(colors.getPrimaryColor());
        rootView.setBackgroundColor(colors.getBackgroundColor());
    }

    private void initData() {
        coverData = new ArrayList<>();
        Intent intent = getIntent();
        // media_type defaults to 0 and is only passed through to MediaCoverUtils.setCover.
        mediaType = intent.getIntExtra("media_type", 0);
        byte[] cover = intent.getByteArrayExtra("first_cover");
        if (cover != null) {
            coverData.add(cover);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.activity_select_cover);
        toolbar = findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.media_change_cover);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        int itemSpace = getResources().getDimensionPixelOffset(R.dimen.select_cover_item_spacing);
        adapter = new CoverAdapter(this);
        adapter.setListener(this);

        // The RecyclerView holds this fading wrapper, while the cover adapter still binds the
        // rows.
        jp.wasabeef.recyclerview.animation.AlphaInAnimationAdapter animationAdapter = new jp.wasabeef.recyclerview.animation.AlphaInAnimationAdapter(adapter);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSpace));
        recyclerView.setAdapter(animationAdapter);
        recyclerView.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));

        recyclerView.getItemAnimator().setAddDuration(150L);
        recyclerView.getItemAnimator().setChangeDuration(200L);
    }

    private void loadCovers() {
        coverData.add("ic_cover1");
        coverData.add("ic_cover2");
        coverData.add("ic_cover3");
        coverData.add("ic_cover4");
        coverData.add("bg_customize");
        // Items are handed over 100 ms later and announced as an insert of the whole range, for
        // example 6 items at 0..5 with a current cover. The rows therefore arrive as an insertion,
        // which the item animator's 150 ms add duration applies to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(coverData);
                adapter.notifyItemRangeInserted(0, coverData.size());
            }
        }, 100L);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (coverData == null || coverData.isEmpty()) {
            Log.d("xxx", "onRvItemClick: mCoverData is empty ");
            return;
        }

        // The logged cover_id numbers bundled covers the same whether or not a current cover leads
        // the list. With one, ic_cover1 sits at position 1 and logs 1; without one, it sits at 0
        // and logs 0 + 1 = 1. The current cover itself logs 0.
        if (coverData.get(0) instanceof byte[]) {
            EventLogger.logEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position));
            AnalyticsEventLogger.logEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position));
        } else {
            EventLogger.logEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position + 1));
            AnalyticsEventLogger.logEvent(getApplicationContext(), "change_cover", "cover_id", String.valueOf(position + 1));

        }

        // Cover types: 5 for the current cover bytes, 3 for a bundled drawable, 4 for a picked image
        if (position == 0) {
            if (coverData.get(position) instanceof byte[]) {
                MediaCoverUtils.setCover(this, mediaType, 5, coverData.get(position));
            } else {
                MediaCoverUtils.setCover(this, mediaType, 3, coverData.get(position));
            }
            finish();
        } else if (position == coverData.size() - 1) {
            // The last position is always the bg_customize tile, so it never sets a cover
            // directly: position 5 with 6 items, position 4 with 5.
            openGalleryPicker();
        } else {
            MediaCoverUtils.setCover(this, mediaType, 3, coverData.get(position));
            finish();
        }
    }

    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        Uri data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        intent.setDataAndType(data, "image/*");
        // Request code 1 marks the gallery pick in onActivityResult; the crop step uses 2.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The picked content URI is turned into a file path. Only a non-empty path goes on
                // to the crop step; otherwise nothing happens and the screen stays open.
                String imagePath = UriUtils.getPath(this, data.getData());
                if (!TextUtils.isEmpty(imagePath)) {
                    Uri uri = Uri.fromFile(new File(imagePath));
                    // The crop action gets a file URI with a 1:1 aspect ratio and scaling up
                    // allowed, and it reports back under request code 2.
                    Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);
                    startActivityForResult(intent, 2);
                }
            } else if (requestCode == 2) {
                String imagePath = data == null ? null : UriUtils.getPath(this, data.getData());
                // A crop that gives back no image file leaves the cover as it was and this
                // screen open, as a cancelled one does.
                if (!TextUtils.isEmpty(imagePath)) {
                    // The dialog is shown just before finish; onDestroy dismisses it through
                    // hideProgress.
                    showProgress();
                    MediaCoverUtils.setCover(this, mediaType, 4, imagePath);
                    finish();
                }
            }
        }
    }

    /**
     * One ProgressDialog is created on first use and reused after that.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing coverData also empties the adapter's items, which are the same list; release
        // then runs on the emptied list and drops Glide's requests.
        super.onDestroy();

        hideProgress();
        progressDialog = null;
        if (coverData != null) {
            coverData.clear();
            coverData = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
}
