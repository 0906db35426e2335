/*
 * Shows private photos in a RecyclerView, decoding each from the photo's in-memory thumbnail
 * bytes, with a check icon for positions selected in a SelectionBarController. Each image goes
 * through a one-off Glide stream loader keyed by the photo's private path, and nothing is written
 * to the disk cache. Clicks and long clicks on an item are reported to an ItemClickListener by
 * position. setSelectionBar must be called before any binding because updateChooseIcon uses the
 * controller without a null check. release drops the photos, listener and controller and destroys
 * the request manager.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.SelectionBarController;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.base.ItemClickListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts as an empty list so the item count is zero before photos are set.
     */
    private List<PrivacyPhoto> photos = new ArrayList<>();
    private ItemClickListener clickListener;
    private com.bumptech.glide.RequestManager requestManager;
    private SelectionBarController selectionBar;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PrivacyPhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PrivacyPhotoAdapter(Context context) {
        this.context = context;
        this.requestManager = Glide.with(context);
    }

    /**
     * Stores the reference without notifying the adapter.
     */
    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
    }

    public PrivacyPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_photo_list_item, parent, false);
        return new PrivacyPhotoViewHolder(itemView);
    }

    public void bindHolder(PrivacyPhotoViewHolder holder, int position) {
        loadPhoto(holder, photos.get(position), position);
        updateChooseIcon(holder, position);
    }

    private void updateChooseIcon(PrivacyPhotoViewHolder holder, int position) {
        // The icon needs both selection mode and a selected position. exitSelectionMode clears the
        // mode first, so the rows rebound during its clearing already hide the icon.
        if (selectionBar.isSelectionMode()
                && selectionBar.isSelected(position)) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
    }

    // Loads the photo from its in-memory bytes through a custom stream loader, without disk caching.
    private void loadPhoto(PrivacyPhotoViewHolder holder, final PrivacyPhoto photo, final int position) {
        byte[] originPhoto = photo.getThumbnail();
        // With no bytes the cell is cleared, so a recycled holder does not keep the image it
        // showed before.
        if (originPhoto == null || originPhoto.length <= 0) {
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            return;
        }
        try {
            // The model given to load is this stream, which wraps the whole byte array.
            final ByteArrayInputStream bais = new ByteArrayInputStream(originPhoto);
            // using() sends this one request through the anonymous loader instead of Glide's
            // registered loaders.
            requestManager.using(new StreamModelLoader<InputStream>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(final InputStream imageData, int width, int height) {
                    return new DataFetcher<InputStream>() {
                        @Override
                        public InputStream loadData(Priority priority) throws Exception {
                            // Hands back the very stream that was passed in as the model.
                            return imageData;
                        }

                        @Override
                        public void cleanup() {
                            try {
                                if (imageData != null) {
                                    // Glide calls cleanup after decoding, and this closes the
                                    // stream.
                                    imageData.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public String getId() {
                            // The private path is the cache key, so two photos with the same path
                            // share a cached image. With disk caching off, the key only affects
                            // the memory cache.
                            return photo.getPrivatePath();
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                }
            }).load(bais).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop().into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setSelectionBar(SelectionBarController selectionBar) {
        this.selectionBar = selectionBar;
    }

    @Override
    public long getItemId(int position) {
        // Uses the photo's own id, which RecyclerView uses only when stable ids are enabled on the
        // adapter.
        return photos.get(position).getId();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PrivacyPhoto getPhoto(int position) {
        // Returns null for a null or empty list. Otherwise the position must be in range.
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        return photos.get(position);
    }

    public void release() {
        photos = null;
        clickListener = null;
        selectionBar = null;
        if (requestManager != null) {
            requestManager.onDestroy();
            requestManager = null;
        }
    }

    public class PrivacyPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        ImageView chooseIcon;

        PrivacyPhotoViewHolder(View itemView) {
            super(itemView);
            // Listeners go on the whole item view, not only the image.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.item_image_view);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
