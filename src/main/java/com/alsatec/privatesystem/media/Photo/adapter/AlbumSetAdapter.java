/*
 * Shows albums of private photos, each with its name, its photo count and the first photo's
 * thumbnail as cover. The card background is tinted with a color that Palette picks from that
 * thumbnail. Clicks on the cover are reported to an ItemClickListener by position. release drops
 * the listener, destroys the Glide request manager and empties and drops the album list; after
 * that the adapter reports zero items.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.base.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumSetAdapter extends RecyclerView.Adapter {
    private RequestManager requestManager;
    /**
     * Starts empty so getItemCount is zero before setAlbums is called.
     */
    private List<PhotoAlbum> albums = new ArrayList<>();
    private ItemClickListener clickListener;


    public AlbumSetAdapter(Context context) {
        requestManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_media_album_item, parent, false);
        return new AlbumSetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumSetViewHolder viewHolder = (AlbumSetViewHolder) holder;
        viewHolder.bindAlbum(albums.get(position));
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    private class AlbumSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView cover;
        private TextView title;
        private TextView count;

        public AlbumSetViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.privacy_album_photo_cover);
            // Only the cover is clickable, not the whole item.
            cover.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.privacy_album_photo_title);
            count = (TextView) itemView.findViewById(R.id.privacy_album_photo_count);
        }

        public void bindAlbum(PhotoAlbum album) {
            title.setText(album.getName());
            // The count is the size of the album's photo list.
            count.setText(String.valueOf(album.getPhotos().size()));
            // An album with no photos makes get(0) throw, and the catch then skips the cover and
            // the background; the name and count are already set by then.
            try {
                byte[] originPhoto = album.getPhotos().get(0).getThumbnail();
                // This bitmap is decoded only for color extraction, while Glide loads the cover
                // from the same bytes on its own.
                Bitmap bitmap = BitmapFactory.decodeByteArray(originPhoto, 0, originPhoto.length);
                requestManager.load(originPhoto).into(cover);
                itemView.setBackgroundColor(extractDominantColor(bitmap));
                // The bitmap is recycled as soon as the color is read because it is never
                // displayed. decodeByteArray returns null for bytes it cannot decode, hence the
                // null check.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    // Picks a background color from the cover bitmap, falling back to blue.
    private int extractDominantColor(Bitmap bitmap) {
        int domain = Color.BLUE;
        if (bitmap != null) {
            // Limits the palette to at most 8 colors.
            android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(bitmap).maximumColorCount(8).generate();
            // A vibrant swatch wins. Without one the dominant color is used, and blue only when
            // the palette has neither.
            domain = palette.getVibrantColor(palette.getDominantColor(Color.BLUE));
        }
        return domain;
    }

    public void setAlbums(List<PhotoAlbum> albums) {
        this.albums = albums;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Returns null for a null or empty list. Otherwise the position must be in range or get
     * throws.
     */
    public PhotoAlbum getAlbum(int position) {
        if (albums == null || albums.isEmpty()) {
            return null;
        }
        return albums.get(position);
    }

    /**
     * clear() empties the list object passed to setAlbums, which the caller may still hold. After
     * this, getItemCount returns 0 and getAlbum returns null.
     */
    public void release() {
        clickListener = null;
        if (requestManager != null) {
            requestManager.onDestroy();
            requestManager = null;
        }
        if (albums != null) {
            albums.clear();
            albums = null;
        }
    }
}
