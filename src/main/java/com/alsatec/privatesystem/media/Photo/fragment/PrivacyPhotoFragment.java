/*
 * Lists hidden photos on a four-column grid, either every photo in the Photos tab or the photos of
 * one album. Arguments set in newInstance become filterKey and sourceTag in onCreate, and that
 * pair decides the title, the add button and which presenter load runs in onViewCreated. Either
 * load ends in updateList, which refills the adapter and toggles the empty view. Selection state
 * lives in the shared photoSelection bar, and delete, unhide and share act on the positions it
 * holds. Progress for long operations arrives from the presenter callbacks and from ProgressEvent
 * posts on EventBus, which this fragment receives only while resumed.
 */
package com.alsatec.privatesystem.media.Photo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.PhotoPageActivity;
import com.alsatec.privatesystem.media.Photo.adapter.PrivacyPhotoAdapter;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.presenter.PhotoPresenter;
import com.alsatec.privatesystem.media.PrivacyMediaFragment;
import com.alsatec.privatesystem.media.SelectCoverActivity;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.ui.GridItemDecoration;
import com.alsatec.privatesystem.util.ProgressEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The hidden photos, all those without an album (empty filterKey) or one album's. A tap opens
 * the viewer, a long press starts a selection to delete, unhide or share.
 */
public class PrivacyPhotoFragment extends PrivacyMediaFragment
        implements ItemClickListener, MediaContract.PhotoViewCallback {

    /**
     * Created in initContentView and released in onDetach; its positions are the indexes
     * photoSelection and the viewer use.
     */
    private PrivacyPhotoAdapter adapter;
    private MediaContract.PhotoView presenter;

    /**
     * Passing null for both arguments gives the Photos tab, as PrivacyPhotoMainFragment does.
     */
    public static PrivacyPhotoFragment newInstance(String albumPath, String albumName) {
        Bundle args = new Bundle();
        args.putString("album_name", albumName);
        args.putString("album_path", albumPath);
        PrivacyPhotoFragment fragment = new PrivacyPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (presenter == null) {
            presenter = new PhotoPresenter(getActivity(), this);
        }
    }

    /**
     * The arguments must be copied here, before initViews and onViewCreated branch on filterKey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterKey = getArguments().getString("album_name");
        sourceTag = getArguments().getString("album_path");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Photos tab calls encryptLeftoversAndLoad and gets its list through
        // onHiddenPhotosLoaded; an album calls loadAlbums with its path and name and gets it
        // through onAlbumsLoaded.
        if (TextUtils.isEmpty(filterKey)) {
            presenter.encryptLeftoversAndLoad();
        } else {
            presenter.loadAlbums(sourceTag, filterKey);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // An album view shows its own name as the title and has no add button, because adding
        // starts from the Photos tab.
        if (TextUtils.isEmpty(filterKey)) {
            toolbarTitle.setText(R.string.photo_privacy_title);
        } else {
            toolbarTitle.setText(filterKey);
            fabAdd.setVisibility(View.GONE);
        }
        emptyView.setText(R.string.photo_privacy_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Adapter and selection bar are linked both ways, so selection changes redraw items and the
     * bar can read item counts.
     */
    @Override
    protected void initContentView(View view) {
        adapter = new PrivacyPhotoAdapter(getActivity());
        adapter.setClickListener(this);
        adapter.setSelectionBar(photoSelection);
        photoSelection.setAdapter(adapter);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.addItemDecoration(new GridItemDecoration());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles that position instead of opening the viewer.
        if (photoSelection.isSelectionMode()) {
            if (photoSelection.isSelected(position)) {
                photoSelection.deselect(position);
            } else {
                photoSelection.select(position);
            }
        } else {
            Intent intent = new Intent(getActivity(), PhotoPageActivity.class);
            // The position is an adapter index, meaningful to the viewer only against the same
            // list that album_name and album_path select.
            intent.putExtra("position", position);
            intent.putExtra("album_name", filterKey);
            intent.putExtra("album_path", sourceTag);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Only the first long press starts selection; later ones are ignored while it is active.
        if (!photoSelection.isSelectionMode()) {
            photoSelection.enterSelectionMode(position);
            // Hidden until updateList runs with selection mode off.
            fabAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAddClick() {
        Intent intent = new Intent(getActivity(), SelectMediaActivity.class);
        SelectMediaActivity.putFragmentId(intent, 1);
        startActivity(intent);
    }

    @Override
    protected void onDeleteClick() {
        // The selection is copied before the dialog opens, so the confirm button acts on these
        // photos even if the selection changes meanwhile.
        final List<PrivacyPhoto> photos = getSelectedPhotos();
        // With nothing selected, a toast shows and no dialog opens.
        if (photos.isEmpty()) {
            showToast(getString(R.string.msg_empty_selected));
            return;
        }
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deletePhotos(photos);
                    }
                });
    }

    @Override
    protected void onShowClick() {
        // Same flow as delete, but the confirmed photos go to unhidePhotos.
        final List<PrivacyPhoto> photos = getSelectedPhotos();
        if (photos.isEmpty()) {
            showToast(getString(R.string.msg_empty_selected));
            return;
        }
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.unhidePhotos(photos);
                    }
                });
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        // Runs with no confirmation and no empty check; the presenter answers through
        // onShareUrisReady.
        presenter.sharePhotos(getSelectedPhotos());
    }

    /**
     * Maps selected positions to photos in the order getSelectedPositions returns them.
     */
    private List<PrivacyPhoto> getSelectedPhotos() {
        List<PrivacyPhoto> photos = new ArrayList<>();
        for (Integer position : photoSelection.getSelectedPositions()) {
            photos.add(adapter.getPhoto(position));
        }
        return photos;
    }

    /**
     * Opens the cover picker with the newest photo's thumbnail as the current cover.
     */
    public void changeCover() {
        Intent intent = new Intent(getActivity(), SelectCoverActivity.class);
        intent.putExtra("media_type", 0);
        // Index 0 of the adapter's list; on an empty list a null photo leaves first_cover out of
        // the intent.
        PrivacyPhoto photo = adapter.getPhoto(0);
        if (photo != null) {
            intent.putExtra("first_cover", photo.getThumbnail());
        }
        startActivity(intent);
    }

    @Override
    public void onHiddenPhotosLoaded(List<PrivacyPhoto> photos) {
        updateList(photos);
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        // Albums are flattened in their given order into one list; a null list gives an empty
        // grid.
        List<PrivacyPhoto> photos = new ArrayList<>();
        if (albums != null) {
            for (PhotoAlbum album : albums) {
                photos.addAll(album.getPhotos());
            }
        }
        updateList(photos);
    }

    /**
     * Hides progress first, so a load that finishes after an operation always clears the dialog,
     * even when the adapter is already gone.
     */
    private void updateList(List<PrivacyPhoto> photos) {
        hideProgress();
        if (adapter == null) return;
        if (photos == null) {
            photos = new ArrayList<>();
        }
        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        // The add button comes back only in the Photos tab and only when no selection is active.
        if (TextUtils.isEmpty(filterKey) && !photoSelection.isSelectionMode()) {
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgressDialog(int total, String message) {
        showProgress(total, message);
    }

    @Override
    public void onGalleryPhotosLoaded(List<String> paths) {
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {
        // An empty or null list opens nothing, and so does a null intent from createShareIntent.
        if (uris != null && !uris.isEmpty()) {
            Intent intent = MediaFileUtils.createShareIntent(getActivity(), "image/*", uris);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * show_complete hides progress before reporting the message; show_error goes straight to
     * onMediaOperationDone; any other type is ignored.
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
            hideProgress();
            onOperationComplete(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            onMediaOperationDone(event.message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws when an already registered subscriber registers again, so the check
        // guards a repeated onResume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means progress events posted while the fragment is paused are not
        // received.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both fields are nulled so a later presenter callback hits the adapter check in
        // updateList instead of a released adapter.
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
