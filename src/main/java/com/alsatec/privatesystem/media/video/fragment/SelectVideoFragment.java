/*
 * Lets the user pick device videos to hide. Once the view exists, the presenter loads device
 * videos into a selectable list, and taps toggle rows and the bottom bar. OK hands the chosen
 * videos to hideVideos or hideVideosInAlbums, depending on the enter_from tag the screen was
 * opened with. Progress arrives as ProgressEvent posts, received from onAttach until onDestroy,
 * and a completion event finishes the host activity.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.privacyfile.view.RecyclerDividerDecoration;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.SelectMediaFragment;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.video.adapter.SelectableVideoAdapter;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;
import com.alsatec.privatesystem.media.video.presenter.VideoImporter;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVideoFragment extends SelectMediaFragment
        implements ItemClickListener, MediaContract.VideoViewCallback {

    private SelectableVideoAdapter adapter;
    private MediaContract.VideoView presenter;
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * The tag is stored under enter_from and read back in onCreate. submit acts only on
     * enter_video or enter_album.
     */
    public static SelectVideoFragment newInstance(String from) {

        Bundle args = new Bundle();
        args.putString("enter_from", from);
        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered at attach and kept until onDestroy, so progress events arrive even while the
        // fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFrom = getArguments().getString("enter_from");
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        titleView.setText(R.string.video_select_title);
        takeMediaView.setVisibility(View.GONE);
        emptyView.setText(R.string.video_select_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_video_empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onAttach, so loading starts only once the views exist.
        presenter = new VideoImporter(getActivity(), this);
        if (presenter != null) {
            presenter.loadDeviceVideos();
        }
    }

    @Override
    protected void initContent(View view) {
        adapter = new SelectableVideoAdapter(getActivity());
        adapter.setItemClickListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ThemeColors themeColors = ThemeManager.getThemeColors(getActivity());
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.video_item_spacing);
        RecyclerDividerDecoration itemDecoration = new RecyclerDividerDecoration();
        itemDecoration.setDividerSize(itemSpacing);
        itemDecoration.setColor(themeColors.getDividerColor());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DecelerateItemAnimator(new
                DecelerateInterpolator()));
        // The change animation plays when onItemClick redraws a toggled row.
        recyclerView.getItemAnimator().setAddDuration(150);
        recyclerView.getItemAnimator().setChangeDuration(200);
    }

    @Override
    public void onDeviceVideosLoaded(List<PrivacyVideo> videos) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        hideProgress();
        // A fresh list starts with the bottom bar hidden.
        bottomBar.hide();
        if (videos == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Rows are animated by count only. For example, 4 old and 6 new rows insert rows 0 and
            // 1; fewer rows go through notifyRemovedItems; equal counts redraw every row.
            int size = adapter.getItemCount();
            int newSize = videos.size();
            adapter.setVideos(videos);
            if (newSize > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (size < newSize) {
                    adapter.notifyItemRangeInserted(0, newSize - size);
                } else if (size > newSize) {
                    notifyRemovedItems();
                } else {
                    adapter.notifyItemRangeChanged(0, newSize);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // The adapter already holds the empty list and is refreshed before the list is
                // hidden.
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removals are reported largest position first so that earlier indices stay valid. With no
     * recorded positions the whole list refreshes.
     */
    private void notifyRemovedItems() {
        if (selectedPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            Collections.sort(selectedPositions);
            Collections.reverse(selectedPositions);
            for (Integer position : selectedPositions) {
                adapter.notifyItemRemoved(position);
            }
            selectedPositions.clear();
        }
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> items) {

    }

    @Override
    public void onHiddenVideosLoaded(List<PrivacyVideo> videos) {

    }

    @Override
    public void onOperationComplete(String action) {
        // Closes the picker once the operation completes; the action string is not used.
        getActivity().finish();
    }

    @Override
    public void onMediaOperationDone(String msg) {
        // On error the screen stays open with progress and bottom bar hidden, and the adapter's
        // selection is left as it was.
        Log.d("xxx", "errorMsg " + msg);
        hideProgress();
        bottomBar.hide();
    }

    @Override
    protected void onOkClicked() {
        // The adapter, not this fragment, tracks which videos are selected.
        submit(adapter.getSelectedVideos());
    }

    private void submit(List<PrivacyVideo> videos) {
        // A null or empty selection does nothing.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // With no tag nothing is logged or hidden. A tag other than the two known ones is logged
        // but hides nothing.
        if (!TextUtils.isEmpty(enterFrom)) {
            // The count goes to one logger as a number and to the other as a string.
            EventLogger.logEvent(getContext(), "video_item_count", "encrypt", "encrypt_count", videos.size());
            AnalyticsEventLogger.logEvent(getContext(), "video_item_count", "encrypt", "encrypt_count",
                    "encrypt_size", String.valueOf(videos.size()));
            if (TextUtils.equals(enterFrom, "enter_video")) {
                presenter.hideVideos(videos);
            } else if (TextUtils.equals(enterFrom, "enter_album")) {
                presenter.hideVideosInAlbums(videos);
            }
        }
    }

    @Override
    protected void onCancelClicked() {
        // Only clears the adapter's selection.
        adapter.clearSelection();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The first tap shows the bottom bar.
        if (!bottomBar.isShowing()) {
            showBottomBar();
        }
        if (!adapter.isSelected(position)) {
            adapter.select(position);
        } else {
            adapter.deselect(position);
        }
        // Redraws just the tapped row to show its new state.
        adapter.notifyItemChanged(position);
        // Deselecting the last video leaves selection through cancelSelection.
        if (adapter.getSelectedVideos().isEmpty()) {
            cancelSelection();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {

    }

    @Override
    public void onPlayUriReady(Uri uri) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        String type = event.type;
        if (TextUtils.equals(type, "show_progress")) {
            showProgressDialog(event.count, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(type, "update_progress")) {
            // update_progress is handled by pausing the dialogs.
            pauseDialogs();
        } else if (TextUtils.equals(type, "show_complete")) {
            if (progressDialog != null) {
                // The dialog may be null if no show_progress came first. It is marked completed
                // before it is hidden.
                progressDialog.setCompleted(true);
            }
            hideProgress();
            onOperationComplete(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            String errorMsg = event.message;
            onMediaOperationDone(errorMsg);
            // An error whose text contains the SD card permission message also shows an alert
            // saying that permission is missing.
            if (errorMsg != null && errorMsg.contains("Error access SD card, permission denied")) {
                showAlertDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoSelectFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoSelectFragmentScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress is hidden first so no dialog outlives the fragment. Then the subscriber
        // registered in onAttach is removed, and the presenter and adapter are released.
        hideProgress();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
}
