/*
 * Lets the user pick gallery photos and hand them to a presenter that hides them, or pick them
 * from a separate album screen. The presenter loads gallery paths into a four-column grid, and
 * taps toggle the selection in the adapter. OK and an album result both go through
 * onSelectionChanged, which logs the count and picks hidePhotos or hidePhotosInAlbums from
 * enterFrom. Progress, completion and errors of that work arrive as EventBus ProgressEvents on the
 * main thread, and completion tears the fragment down and finishes its activity.
 */
package com.alsatec.privatesystem.media.Photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.SelectAlbumActivity;
import com.alsatec.privatesystem.media.Photo.adapter.PhotoPathAdapter;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.presenter.PhotoPresenter;
import com.alsatec.privatesystem.media.SelectMediaFragment;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.ui.GridItemDecoration;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Photo picker screen; enterFrom, taken from the "enter_from" argument, decides whether a confirmed
 * selection goes to hidePhotos or hidePhotosInAlbums.
 */
public class SelectPhotoFragment extends SelectMediaFragment
        implements MediaContract.PhotoViewCallback, ItemClickListener {

    /**
     * Created in onAttach and nulled in onDestroy; every presenter call between those points
     * assumes it is non-null.
     */
    private MediaContract.PhotoView presenter;
    /**
     * Holds both the displayed paths and the selection state; created in initContent and released
     * in onDestroy.
     */
    private PhotoPathAdapter adapter;

    /**
     * The "from" value is read back in onCreate as enterFrom; only "enter_photo" and "enter_album"
     * lead to a hide call.
     */
    public static SelectPhotoFragment newInstance(String from) {
        Bundle args = new Bundle();
        args.putString("enter_from", from);

        SelectPhotoFragment fragment = new SelectPhotoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The null check keeps a presenter across a re-attach, so one made earlier is not
        // replaced.
        if (presenter == null) {
            presenter = new PhotoPresenter(getActivity(), this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance; without arguments getString would be
        // called on null.
        Bundle bundle = getArguments();
        enterFrom = bundle.getString("enter_from");

        // Paired with the unregister in onDestroy; ProgressEvents reach onEventMainThread only
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        titleView.setText(R.string.photo_select_title);
        // The take-media button is repurposed as an album button; a tap reaches onTakeMedia, which
        // opens SelectAlbumActivity.
        takeMediaView.setVisibility(View.VISIBLE);
        takeMediaView.setImageResource(R.drawable.ic_media_album);
        float padding = getResources().getDimension(R.dimen.top_bar_margin);
        takeMediaView.setPadding(0, 0, (int) padding, 0);

        emptyView.setText(R.string.photo_select_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Results of this load come back through onGalleryPhotosLoaded.
        presenter.loadGalleryPhotos();
    }

    @Override
    protected void initContent(View view) {
        FixGridLayoutManager mLayoutManager = new FixGridLayoutManager(getActivity(), 4);
        GridItemDecoration itemsSpacingDecoration = new GridItemDecoration();
        adapter = new PhotoPathAdapter(getActivity());
        adapter.setClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(itemsSpacingDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DecelerateItemAnimator
                (new AccelerateInterpolator()));
        // New items fade in over 100 ms, which matches the insert notification in
        // onGalleryPhotosLoaded.
        recyclerView.getItemAnimator().setAddDuration(100L);
    }

    @Override
    protected void onOkClicked() {
        // Nothing is sent if the adapter is gone or reports no selection list.
        if (adapter == null || adapter.getSelectedPaths() == null) return;

        selectedItems.clear();
        for (String path : adapter.getSelectedPaths()) {
            selectedItems.add("file://" + path);
        }

        onSelectionChanged(selectedItems);
    }

    @Override
    protected void onSelectionChanged(List<String> uris) {
        // An empty selection or a missing enterFrom stops before logging, so nothing is counted or
        // hidden.
        if (uris == null || uris.isEmpty() || TextUtils.isEmpty(enterFrom)) return;

        EventLogger.logEvent(getContext(), "gallery_item_count", "encrypt",
                "encrypt_count", uris.size());
        AnalyticsEventLogger.logEvent(getContext(), "gallery_item_count", "encrypt",
                "encrypt_count", "encrypt_size", String.valueOf(uris.size()));

        // Any other enterFrom value is logged but triggers no hide call.
        if (TextUtils.equals(enterFrom, "enter_photo")) {
            presenter.hidePhotos(uris);
        } else if (TextUtils.equals(enterFrom, "enter_album")) {
            presenter.hidePhotosInAlbums(uris);
        }
    }

    @Override
    public void onGalleryPhotosLoaded(List<String> uris) {
        // Any loading or progress UI is closed first, whatever the result.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        hideProgress();

        // A null result shows the empty view without touching the adapter.
        if (uris == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Captured before setPaths so the comparison is against the list shown until now.
            int oldCount = adapter.getItemCount();
            int newCount = uris.size();

            // The adapter gets its own copy, so later changes to the presenter's list do not reach
            // it.
            adapter.setPaths(new ArrayList<>(uris));

            if (newCount > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // A shrinking list is reported as a whole.
                if (oldCount < newCount) {
                    // Growth is announced as an insert at the top, e.g. old 10, new 14 inserts 4
                    // items at 0.
                    adapter.notifyItemRangeInserted(0, newCount - oldCount);
                } else if (oldCount <= newCount) {
                    // Reached only when the counts are equal, e.g. 10 and 10 redraws positions 0
                    // to 9.
                    adapter.notifyItemRangeChanged(0, newCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty list swaps in the empty view after clearing the grid.
                emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHiddenPhotosLoaded(List<PrivacyPhoto> photos) {
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {

    }

    @Override
    public void onOperationComplete(String msg) {
        // Runs the teardown at once so the presenter and adapter are released before finish; the
        // nulling in onDestroy makes the later lifecycle call skip them.
        onDestroy();

        getActivity().finish();
    }

    @Override
    protected void onCancelClicked() {
        // Clears every selection and redraws the whole grid, since any position may have been
        // selected.
        adapter.clearSelected();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!bottomBar.isShowing()) {
            showBottomBar();
        }

        // Each tap toggles one position and redraws only that cell.
        if (!adapter.isSelected(position)) {
            adapter.addSelected(position);
        } else {
            adapter.removeSelected(position);
        }

        adapter.notifyItemChanged(position);

        // Removing the last selected item ends selection mode through cancelSelection.
        if (adapter.getSelectedPaths().isEmpty()) {
            cancelSelection();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    protected void onTakeMedia() {
        openAlbumSelector();
    }

    private void openAlbumSelector() {
        Intent intent = new Intent(getActivity(), SelectAlbumActivity.class);
        // Request code 1 is the value onActivityResult checks for this screen's result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album picks go through the same path as the OK button, so the same enterFrom dispatch
        // applies.
        if (requestCode == 1 && data != null) {
            // The result code is not checked; a non-empty "gallery_select_result" list is enough
            // to start hiding.
            ArrayList<String> uris = data.getStringArrayListExtra("gallery_select_result");

            if (uris != null && !uris.isEmpty()) {
                onSelectionChanged(uris);
            }
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver these on the UI thread, so the dialogs can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        String messageType = event.type;

        if (TextUtils.equals(messageType, "show_progress")) {
            // The count and message of the event size and label the progress dialog.
            showProgressDialog(event.count, event.message);
        } else if (TextUtils.equals(messageType, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(messageType, "update_progress")) {
            if (progressDialog != null) {
                progressDialog.refresh();
            }
        } else if (TextUtils.equals(messageType, "show_complete")) {
            // Marks the dialog done before it is hidden, then completion closes the screen.
            if (progressDialog != null) {
                progressDialog.setCompleted(true);
            }
            hideProgress();
            onOperationComplete(event.message);
        } else if (TextUtils.equals(messageType, "show_error")) {
            String errorMessage = event.message;
            showError(errorMessage);
            // Only this exact error text also raises the SD card permission alert.
            if (errorMessage != null && errorMessage.contains("Error access SD card, permission denied")) {
                showAlertDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    public void showError(String message) {
        // Closes any progress UI; the message is shown by the caller's alert path if needed.
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        hideProgress();

        // Fields are nulled so that a second onDestroy call skips both release calls.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so analytics can time the
        // visible period.
        MobclickAgent.onPageStart("GallerySelectFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GallerySelectFragmentScreen");
    }

}
