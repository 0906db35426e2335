/*
 * Shows a grid of cover images and reports taps to a listener. Each item is either a drawable
 * resource name, looked up in this app's package, or any other object Glide can load, such as a
 * byte array. The caller passes its list to setItems and keeps using that same list, reading
 * tapped positions against it. release cancels Glide work and empties that shared list.
 */
package com.alsatec.privatesystem.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.base.ItemClickListener;

import java.util.ArrayList;

public class CoverAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Same list object the caller passes to setItems; it stays null until then, and getItemCount
     * treats null as zero items.
     */
    private ArrayList<Object> items;
    private RequestManager glide;
    private ItemClickListener listener;

    public CoverAdapter(Context context) {
        glide = Glide.with(context);
        this.context = context;
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_cover_item, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((CoverViewHolder) holder, position);
    }

    public void bindCover(CoverViewHolder holder, int position) {
        // String items are drawable resource names, other items are loaded directly
        if (items.get(position) instanceof String) {
            holder.loadCover(context.getResources().getIdentifier(String.valueOf(items.get(position)), "drawable", context.getPackageName()));
        } else {
            holder.loadCover(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.select_cover_item_image);
            coverView.setOnClickListener(this);
        }

        /**
         * Every load skips both Glide's memory and disk caches, so each bind decodes the cover
         * again and reuses no earlier image of the same source.
         */
        public void loadCover(Object cover) {
            glide.load(cover)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(coverView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition is the row as laid out now, which the caller uses as an index
                // into the list it gave to setItems.
                listener.onItemClick(v, getLayoutPosition());
            }
        }

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing items also clears the caller's list, since both hold the same object; after this
     * getItemCount returns 0.
     */
    public void release() {
        if (glide != null){
            glide.onDestroy();
            glide = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        listener = null;
    }
}
