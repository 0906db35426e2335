/*
 * Lists album summaries in a RecyclerView, showing a cover, a name and a photo count, and reports
 * clicks by position to an ItemClickListener. The list comes from setAlbums, which does not notify
 * the adapter, so the caller has to refresh it. Covers are loaded through a Glide request manager
 * tied to the context given to the constructor. Text colors come from the current theme when each
 * holder is created.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbumSummary;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;

public class AlbumSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    private com.bumptech.glide.RequestManager requestManager;
    private ArrayList<PhotoAlbumSummary> albums;
    private ItemClickListener clickListener;

    /**
     * Casts to the only holder type this adapter creates and hands off to the typed helper.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AlbumSelectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AlbumSelectAdapter(Context context) {
        // Glide.with(context) ties the image loads to that context's lifecycle.
        this.requestManager = Glide.with(context);
        this.context = context;
    }

    public AlbumSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_select_album_list_item, parent, false);
        return new AlbumSelectViewHolder(itemView);
    }

    public void bindHolder(AlbumSelectViewHolder holder, int position) {
        holder.bindAlbum(albums.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any albums are set.
        return albums == null ? 0 : albums.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public ArrayList<PhotoAlbumSummary> getAlbums() {
        return albums;
    }

    /**
     * Keeps the reference as given, with no copy and no change notification.
     */
    public void setAlbums(ArrayList<PhotoAlbumSummary> albums) {
        this.albums = albums;
    }

    class AlbumSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView cover;
        TextView title;
        TextView count;

        public AlbumSelectViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.album_cover);
            title = (TextView) itemView.findViewById(R.id.album_title);
            count = (TextView) itemView.findViewById(R.id.album_count);
            // The theme is applied once per holder, not on every bind, so a later theme change
            // shows only in holders created after it.
            applyTheme();
            itemView.setOnClickListener(this);
        }

        private void applyTheme() {
            ThemeColors colors = ThemeManager.getThemeColors(context);
            title.setTextColor(colors.getTextColor());
            count.setTextColor(colors.getSecondaryTextColor());
        }

        /**
         * Every bind overwrites the cover, title and count, so a recycled holder keeps nothing
         * from its previous album.
         */
        public void bindAlbum(PhotoAlbumSummary album) {
            requestManager.load(album.getCoverPath()).into(cover);
            title.setText(album.getName());
            count.setText(String.valueOf(album.getCount()));
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getLayoutPosition gives the position as it is currently laid out on screen.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }

    }
}
