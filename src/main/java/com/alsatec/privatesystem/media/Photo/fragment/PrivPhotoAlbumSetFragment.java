/*
 * Shows hidden photos as album cards on a two-column grid and opens one album when its card is
 * tapped. The presenter made in onAttach loads the albums once the view exists and hands them back
 * through onAlbumsLoaded, which fills the adapter and switches between the list and the empty
 * view. Of the other callbacks in MediaContract.PhotoViewCallback, only the album one changes
 * anything here. onDestroy releases the presenter and the adapter and clears both fields, so a
 * result that arrives later finds a null adapter and is ignored.
 */
package com.alsatec.privatesystem.media.Photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.adapter.AlbumSetAdapter;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.presenter.PhotoPresenter;
import com.alsatec.privatesystem.media.PrivMediaAlbumSetFragment;
import com.alsatec.privatesystem.media.PrivacyAlbumActivity;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;

import java.io.File;
import java.util.List;

/**
 * The Albums tab: hidden photos grouped by the gallery folder they came from.
 */
public class PrivPhotoAlbumSetFragment extends PrivMediaAlbumSetFragment
        implements ItemClickListener, MediaContract.PhotoViewCallback {

    /**
     * Created once in onAttach and released in onDestroy; it reports results through this
     * fragment's callbacks.
     */
    private MediaContract.PhotoView presenter;
    private AlbumSetAdapter adapter;

    public static PrivPhotoAlbumSetFragment newInstance() {
        return new PrivPhotoAlbumSetFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check keeps one presenter when the fragment is attached again before onDestroy.
        if (presenter == null) {
            presenter = new PhotoPresenter(getActivity(), this);
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new AlbumSetAdapter(getActivity());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        emptyView.setText(R.string.photo_album_empty_tip);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for albums with a null source path and the album_all key; the list arrives later in
        // onAlbumsLoaded.
        presenter.loadAlbums(null, "album_all");
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        // A result that arrives after onDestroy has cleared the adapter is dropped here.
        if (adapter == null) return;
        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
        // A null list counts as empty, so the empty tip shows and the grid hides.
        boolean empty = albums == null || albums.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Every album in the adapter must hold at least one photo whose sourcePath is set, since
     * get(0) and new File need them.
     */
    @Override
    public void onItemClick(View view, int position) {
        PhotoAlbum album = adapter.getAlbum(position);
        PrivacyPhoto first = album.getPhotos().get(0);
        Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
        intent.putExtra("fragment_type", 100);
        intent.putExtra("album_name", album.getName());
        // The folder of the first photo's original file stands for the whole album; for
        // /storage/emulated/0/DCIM/Camera/a.jpg it passes /storage/emulated/0/DCIM/Camera.
        intent.putExtra("album_path", new File(first.getSourcePath()).getParent());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    protected void onAddClicked() {
        // Opens the picker with fragment_id 1 and enter_from set to enter_album.
        Intent intent = new Intent(getActivity(), SelectMediaActivity.class);
        intent.putExtra("fragment_id", 1);
        intent.putExtra("enter_from", "enter_album");
        startActivity(intent);
    }

    @Override
    public void showProgressDialog(int total, String message) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onGalleryPhotosLoaded(List<String> paths) {
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {
    }

    @Override
    public void onHiddenPhotosLoaded(List<PrivacyPhoto> photos) {
    }

    @Override
    public void onOperationComplete(String message) {
    }

    /**
     * Nulling both fields lets the guard in onAlbumsLoaded catch a late result from the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
