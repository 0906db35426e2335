/*
 * Shows the list of hidden videos, either all of them or one album's, and drives the share,
 * delete, unhide, add and cover actions on it. The presenter built in onAttach does the loading
 * and file work and calls back through onHiddenVideosLoaded or onAlbumsLoaded, and both of those
 * feed updateList. Selection state lives in the inherited photoSelection. getSelectedVideos copies
 * the chosen positions into selectedPositions so that a later, shorter list can animate exactly
 * those rows out. Progress of long operations arrives as ProgressEvent posts, which are received
 * only between onResume and onPause.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.alsatec.privacyfile.view.RecyclerDividerDecoration;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaFragment;
import com.alsatec.privatesystem.media.SelectCoverActivity;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.VideoPageActivity;
import com.alsatec.privatesystem.media.video.adapter.VideoListAdapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacyVideoFragment extends PrivacyMediaFragment
        implements ItemClickListener, MediaContract.VideoViewCallback {

    private VideoListAdapter adapter;
    private MediaContract.VideoView presenter;
    /**
     * Positions captured by the last getSelectedVideos call. notifyRemovedItems uses them and then
     * clears them once a shorter list arrives.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created at attach so it already exists when onViewCreated starts a load. onDetach
        // releases it.
        presenter = new VideoImporter(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here. newInstance's key argument becomes filterKey and its src
        // argument becomes sourceTag.
        filterKey = getArguments().getString("album_name");
        sourceTag = getArguments().getString("album_path");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty or null filterKey marks the all-videos view, which loads through
        // encryptLeftoversAndLoad. Otherwise only the album given by both values is loaded.
        if (TextUtils.isEmpty(filterKey)) {
            presenter.encryptLeftoversAndLoad();
        } else {
            presenter.loadAlbums(sourceTag, filterKey);
        }
    }

    public static PrivacyVideoFragment newInstance(String src, String key) {
        Bundle args = new Bundle();
        args.putString("album_name", key);
        args.putString("album_path", src);
        PrivacyVideoFragment fragment = new PrivacyVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        if (TextUtils.isEmpty(filterKey)) {
            toolbarTitle.setText(R.string.video_privacy_title);
        } else {
            // filterKey is treated as a path, and only its last segment is shown, e.g.
            // /storage/Videos/Trip gives the title Trip.
            File file = new File(filterKey);
            toolbarTitle.setText(file.getName());
        }
        emptyView.setText(R.string.video_privacy_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_video_empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        // When the tip is due, only the dialog's positive button shares; any other button just
        // closes it.
        if (MediaFileUtils.shouldShowShareTip(getActivity())) {
            showConfirmDialog(null, getString(R.string.media_share_dialog_tip_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                presenter.shareVideos(getSelectedVideos());
                            }
                        }
                    });
        } else {
            // Without the tip, more than 10 selected videos, e.g. 11, only shows a toast and
            // nothing is shared. 10 or fewer go to the presenter.
            if (getSelectedVideos().size() > 10) {
                showToast(getString(R.string.msg_max_share_count_tip));
            } else {
                presenter.shareVideos(getSelectedVideos());
            }
        }
    }

    @Override
    protected void initContentView(View view) {
        adapter = new VideoListAdapter(getActivity());
        // The adapter and the selection handler are linked to each other before the adapter is
        // attached to the RecyclerView.
        adapter.setItemClickListener(this);
        adapter.setSelectionHandler(photoSelection);
        photoSelection.setAdapter(adapter);
        ThemeColors themeColors = ThemeManager.getThemeColors(getActivity());
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.video_item_spacing);
        RecyclerDividerDecoration itemDecoration = new RecyclerDividerDecoration();
        itemDecoration.setDividerSize(itemSpacing);
        itemDecoration.setColor(themeColors.getDividerColor());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DecelerateItemAnimator(new
                DecelerateInterpolator()));
        // Only the add animation duration is set, to 120 ms.
        recyclerView.getItemAnimator().setAddDuration(120);
    }

    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles the row; otherwise it opens the player page.
        if (photoSelection.isSelectionMode()) {
            toggleSelection(position);
        } else {
            openVideoPage(view, position);
        }
    }

    private void openVideoPage(View view, int position) {
        Intent intent = new Intent(getActivity(), VideoPageActivity.class);
        // Passes the tapped index together with both album values. The index refers to the order
        // of this fragment's current list.
        intent.putExtra("position", position);
        intent.putExtra("album_name", filterKey);
        intent.putExtra("album_path", sourceTag);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Only the first long press starts selection mode; later ones are ignored. The add button
        // stays hidden until toggleSelection or onHiddenVideosLoaded shows it again.
        if (!photoSelection.isSelectionMode()) {
            photoSelection.enterSelectionMode(position);
            fabAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Reports rows removed after a shrinking update. Positions are sent largest first so that each
     * index still names the row it meant. With [1, 3] selected, 3 is removed before 1; removing 1
     * first would shift the old row 3 to index 2. With no recorded positions the whole list is
     * refreshed instead.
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
            // Cleared so the next update does not report the same rows again.
            selectedPositions.clear();
        }
    }

    @Override
    protected void onAddClick() {
        // The same event name and values go to both loggers.
        EventLogger.logEvent(getContext(), "video_add_video", "add_mode", "video_main_fragment");
        AnalyticsEventLogger.logEvent(getContext(), "video_add_video", "add_mode", "video_main_fragment");

        Intent i = new Intent();
        // Sends fragment_id 2 with "enter_video" as the source. SelectVideoFragment.submit routes
        // that tag to presenter.hideVideos.
        i.putExtra("fragment_id", 2);
        i.putExtra("enter_from", "enter_video");
        i.setClass(getActivity(), SelectMediaActivity.class);
        startActivity(i);
    }

    @Override
    protected void onDeleteClick() {
        // Checks the selection handler directly and does not fill selectedPositions. That happens
        // only once the user confirms.
        if (photoSelection.getSelectedPositions().size() <= 0) {
            Toast.makeText(getActivity(),
                    getString(R.string.msg_empty_selected),
                    Toast.LENGTH_SHORT).show();
        } else {
            showDeleteConfirm();
        }
    }

    @Override
    protected void onShowClick() {
        // Captured before the dialog opens, so the unhidden list is the one that was selected when
        // the button was tapped.
        final List<PrivacyVideo> selectedVideos = getSelectedVideos();
        if (selectedVideos.size() <= 0) {
            Toast.makeText(getActivity(),
                    getString(R.string.msg_empty_selected),
                    Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener ignores which, so every click routed to it starts the
                            // unhide.
                            decrypt(selectedVideos);
                        }
                    });
        }
    }

    private void decrypt(List<PrivacyVideo> selectedVideos) {
        presenter.unhideVideos(selectedVideos);
    }

    private List<PrivacyVideo> getSelectedVideos() {
        // Clears and refills selectedPositions as a side effect. Each call therefore overwrites
        // the positions that a later notifyRemovedItems will animate.
        selectedPositions.clear();
        List<PrivacyVideo> list = new ArrayList<>();
        // Iterated over a copy, in the order the selection handler returns the positions.
        List<Integer> items = new ArrayList<>(photoSelection.getSelectedPositions());
        for (Integer position : items) {
            list.add(adapter.getVideo(position));
            selectedPositions.add(position);
        }
        return list;
    }

    private void showDeleteConfirm() {
        // Not cancelable, so back or a tap outside does not dismiss it. Only OK deletes, and
        // Cancel closes it without action.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.title_confirm)
                .setMessage(R.string.msg_confirm_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedVideos();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void deleteSelectedVideos() {
        // Does nothing if selection mode has already ended by the time the user confirms.
        if (photoSelection.isSelectionMode()) {
            // Videos and positions must be read before exitSelectionMode empties the selection.
            List<PrivacyVideo> list = getSelectedVideos();
            photoSelection.exitSelectionMode();
            // Row removal is announced later, when a shorter list reaches updateList.
            presenter.deleteVideos(list);
        }
    }

    protected void toggleSelection(int position) {
        if (photoSelection.isSelected(position)) {
            photoSelection.deselect(position);
        } else {
            photoSelection.select(position);
        }
        // show the add button again once nothing is selected
        if (photoSelection.getSelectedPositions().isEmpty() && TextUtils.isEmpty(filterKey)) {
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    public void changeCover() {
        Intent i = new Intent(getActivity(), SelectCoverActivity.class);
        // Index 0 may hold no video. In that case first_cover is left out and only media_type 1 is
        // sent. SelectCoverActivity reads first_cover as the cover's bytes.
        PrivacyVideo video = adapter.getVideo(0);
        i.putExtra("media_type", 1);
        if (video != null) {
            i.putExtra("first_cover", video.getThumbnail());
        }
        startActivity(i);
    }

    /**
     * Device videos are not shown on this screen, so this callback stays empty.
     */
    @Override
    public void onDeviceVideosLoaded(List<PrivacyVideo> videos) {
    }

    @Override
    public void onHiddenVideosLoaded(List<PrivacyVideo> videos) {
        // The loading view may be absent or already closed, hence the null and showing checks.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
        hideProgress();
        // The add button is shown only in the all-videos view; album views keep it hidden.
        if (TextUtils.isEmpty(filterKey)) {
            fabAdd.setVisibility(View.VISIBLE);
        }
        updateList(videos);
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> items) {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
        hideProgress();
        if (TextUtils.isEmpty(filterKey)) {
            fabAdd.setVisibility(View.VISIBLE);
        }

        // Null or no albums shows the empty view without touching the adapter.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // All albums' videos are joined in album order into one list, e.g. albums with 2 and 3
            // videos give 5 rows.
            List<PrivacyVideo> videos = new ArrayList<>();
            for (VideoAlbum item : items) {
                videos.addAll(item.getVideos());
            }
            updateList(videos);
        }
    }

    /**
     * Chooses the animation by comparing only the old and new counts. A null list shows the empty
     * view and leaves the adapter unchanged.
     */
    private void updateList(List<PrivacyVideo> videos) {
        if (videos == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            int size = adapter.getItemCount();
            int newSize = videos.size();
            adapter.setVideos(videos);
            if (newSize > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (size < newSize) {
                    // Growth is announced as new rows at the top. For example, 3 old and 5 new
                    // rows insert rows 0 and 1, and the list scrolls up to them.
                    adapter.notifyItemRangeInserted(0, newSize - size);
                    recyclerView.smoothScrollToPosition(0);
                } else if (size > newSize) {
                    // Shrinking relies on the positions recorded by the last getSelectedVideos.
                    notifyRemovedItems();
                } else {
                    // With the same count, every row is redrawn in place.
                    adapter.notifyItemRangeChanged(0, newSize);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // The adapter already holds the empty list, and a full refresh drops the old rows
                // before the list is hidden.
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {
        // A null or empty pick, or no app to share with, starts nothing.
        if (uris != null && !uris.isEmpty()) {
            Intent share = MediaFileUtils.createShareIntent(getActivity(), "video/*", uris);
            if (share != null) {
                startActivity(share);
            }
        }
    }

    @Override
    public void onPlayUriReady(Uri uri) {
    }

    /**
     * Runs on the main thread because it touches views. event.type picks the action, and unknown
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        String type = event.type;
        if (TextUtils.equals(type, "show_progress")) {
            showProgress(event.count, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(type, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(type, "show_complete")) {
            // Progress is hidden before the completion message is handled.
            hideProgress();
            onOperationComplete(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            // Errors go to onMediaOperationDone with the event's message.
            onMediaOperationDone(event.message);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is released before it is dropped, and the adapter last.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded because EventBus throws when the same subscriber registers
        // twice. Any exception here is only printed.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page tracking starts here and ends in onPause under the same name.
        MobclickAgent.onPageStart("VideoMainFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause, so progress events posted while the fragment is paused are
        // not delivered to it.
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd("VideoMainFragmentScreen");
    }
}
