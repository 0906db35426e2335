/*
 * Lists hidden-video albums in a two-column grid. A VideoImporter presenter is created on attach
 * and asked for every album row once the view exists; it answers through onAlbumsLoaded, which
 * switches the empty view and refreshes the adapter. Tapping an album starts PrivacyAlbumActivity
 * with the album's name and path, and the add button opens SelectMediaActivity on its video page.
 * Presenter and adapter are released on detach, and the other contract callbacks are empty here.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivMediaAlbumSetFragment;
import com.alsatec.privatesystem.media.PrivacyAlbumActivity;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.video.adapter.AlbumListAdapter;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;
import com.alsatec.privatesystem.media.video.presenter.VideoImporter;

import java.util.List;

/**
 * The Albums tab: the hidden-video albums as a grid. An album opens its videos in
 * PrivacyAlbumActivity; add hides device videos into albums named after their folders.
 */
public class PrivVideoAlbumSetFragment extends PrivMediaAlbumSetFragment
        implements ItemClickListener, MediaContract.VideoViewCallback {

    private AlbumListAdapter adapter;
    /**
     * Lives from onAttach to onDetach.
     */
    private MediaContract.VideoView presenter;

    public static PrivVideoAlbumSetFragment newInstance() {
        return new PrivVideoAlbumSetFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created before the view exists, so onViewCreated can query at once.
        presenter = new VideoImporter(getActivity(), this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        emptyView.setText(R.string.video_privacy_empty_tip);
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_media_video_empty), null, null);
        adapter = new AlbumListAdapter(getActivity());
        adapter.setItemClickListener(this);
        // Two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With "album_all" the bucket query selects every row that has an album, and the null path
        // is not used.
        presenter.loadAlbums(null, "album_all");
    }

    @Override
    protected void onAddClicked() {
        Intent intent = new Intent(getActivity(), SelectMediaActivity.class);
        // 2 is the same video id that ShortcutUtils passes through putFragmentId.
        intent.putExtra("fragment_id", 2);
        intent.putExtra("enter_from", "enter_album");
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        VideoAlbum album = adapter.getAlbum(position);
        // A position with no album gives null, and the tap is ignored.
        if (album == null) return;
        Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
        intent.putExtra("fragment_type", 101);
        intent.putExtra("album_name", album.getName());
        intent.putExtra("album_path", album.getPath());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> albums) {
        // Null and empty lists both show the empty tip and hide the grid; the adapter still
        // receives the list, even when it is null.
        boolean empty = albums == null || albums.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShareUrisReady(List<Uri> uris) {
    }

    @Override
    public void onPlayUriReady(Uri uri) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onOperationComplete(String message) {
    }

    @Override
    public void onMediaOperationDone(String message) {
    }

    @Override
    public void onDeviceVideosLoaded(List<PrivacyVideo> videos) {
    }

    @Override
    public void onHiddenVideosLoaded(List<PrivacyVideo> videos) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are nulled so a reattach starts fresh: onAttach makes a new presenter and initViews
        // a new adapter.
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
