/*
 * Shows video albums in a RecyclerView, one row per album, with the album name, its video count
 * and a cover made from the first video's thumbnail bytes. The row background is tinted with a
 * color picked from that cover's palette. Only the cover image takes taps, which go to the
 * ItemClickListener with the row's layout position. setAlbums swaps the list reference without
 * notifying, so the caller must trigger the refresh. release drops the listener, destroys the
 * Glide manager, and clears and nulls the held list, after which getItemCount reports 0.
 */
package com.alsatec.privatesystem.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter {
    private List<VideoAlbum> albums = new ArrayList<>();
    /**
     * Glide request manager bound to the constructor's context; it serves every cover load and is
     * destroyed in release.
     */
    private RequestManager glideManager;

    private ItemClickListener itemClickListener;

    public AlbumListAdapter(Context context) {
        this.glideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.privacy_media_album_item, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // Position must be below albums.size(); the list is read directly, with no bounds check.
        albumHolder.bind(albums.get(position));
    }

    @Override
    public int getItemCount() {
        // The list is null after release, so the view then sees zero rows.
        return albums == null ? 0 : albums.size();
    }


    private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private TextView titleView;
        private TextView countView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.privacy_album_photo_cover);
            // Only the cover is clickable, not the title, the count or the rest of the row.
            coverView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.privacy_album_photo_title);
            countView = (TextView) itemView.findViewById(R.id.privacy_album_photo_count);
        }

        public void bind(VideoAlbum album) {

            titleView.setText(album.getName());
            // The count shown is the size of the album's video list, e.g. "12" for twelve videos.
            countView.setText(String.valueOf(album.getVideos().size()));
            // Albums are built from their videos, so each holds at least one; a video may have no
            // thumbnail.
            byte[] coverData = album.getVideos().get(0).getThumbnail();
            if (coverData == null) {
                // An empty array stands in for missing bytes so the decode call below gets a
                // non-null buffer; decoding it yields no bitmap.
                coverData = new byte[0];
            }
            // This synchronous decode exists only to feed the palette; Glide decodes the same
            // bytes separately for display.
            Bitmap bitmap = BitmapFactory.decodeByteArray(coverData, 0, coverData.length);
            glideManager.load(coverData).into(coverView);
            // decodeByteArray returns null for bytes it cannot decode, and then the background is
            // left as it was.
            if (bitmap != null) {
                itemView.setBackgroundColor(dominantColor(bitmap));
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition gives the position as currently laid out, which the listener
                // can pass to getAlbum.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    // Background color taken from the palette of the cover bitmap
    private int dominantColor(Bitmap bitmap) {
        // At most 8 colors are extracted, which keeps generation cheap. The vibrant color is
        // preferred; if there is no vibrant swatch, the dominant color is used, and if there is
        // neither, Color.BLUE.
        Palette palette = Palette.from(bitmap).maximumColorCount(8).generate();
        int swatchRgb = palette.getDominantColor(Color.BLUE);

        return palette.getVibrantColor(swatchRgb);
    }


    public void setAlbums(List<VideoAlbum> albums) {
        // No notify call here, so rows refresh only after the caller notifies the adapter.
        this.albums = albums;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Get album from album list at a given position
     *
     * @param position the adapter position
     * @return a stored album
     */
    public VideoAlbum getAlbum(int position) {
        // Returns null only for a null or empty list; a position outside a non-empty list still
        // throws.
        if (albums == null || albums.isEmpty()) return null;

        return albums.get(position);
    }

    public void release() {
        itemClickListener = null;
        if (glideManager != null) {
            glideManager.onDestroy();
            glideManager = null;
        }
        if (albums != null) {
            // Clearing empties the same list object that was handed to setAlbums, not a copy.
            albums.clear();
            albums = null;
        }

    }

}
