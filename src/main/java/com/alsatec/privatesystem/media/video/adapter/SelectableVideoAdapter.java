/*
 * Backs a video picker: rows show the title, the file size, the duration and a 100x100 frame that
 * Glide decodes from the video file at its source path. Picks are kept as PrivacyVideo objects in
 * a separate list, with membership tested through List.contains. select and deselect only change
 * that list; the checkmark changes when a row is next bound, so the caller must notify after
 * either call. clearSelection notifies by itself. release nulls the Glide manager, the selection,
 * the data, the context and the listener.
 */
package com.alsatec.privatesystem.media.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SelectableVideoAdapter extends RecyclerView.Adapter {
    /**
     * Null until setVideos is called; getItemCount treats null as zero rows.
     */
    private List<PrivacyVideo> videos;

    /**
     * Holds the video objects, not positions, so a pick stays tied to its video, compared by
     * equals, even if the list order changes.
     */
    private List<PrivacyVideo> selectedVideos = new ArrayList<>();

    private Context context;
    private RequestManager glideManager;

    private ItemClickListener itemClickListener;

    public SelectableVideoAdapter(Context context) {
        this.context = context;
        this.glideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.video_listitem, parent, false);
        return new SelectableVideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableVideoViewHolder videoViewHolder = (SelectableVideoViewHolder) holder;
        videoViewHolder.bind(videos.get(position));
        // Holders are reused, so the checkmark is reset on every bind to match the current
        // position's selection.
        updateCheckedState(videoViewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        SelectableVideoViewHolder viewHolder = (SelectableVideoViewHolder) holder;
        // Clearing the icon cancels its pending Glide load, so a late frame cannot land in a row
        // that now shows another video.
        Glide.clear(viewHolder.iconView);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    private class SelectableVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView dateView;
        TextView durationView;
        ImageView chooseIcon;

        public SelectableVideoViewHolder(View itemView) {
            super(itemView);
            // The whole row takes the tap, unlike the album list where only the cover does.
            itemView.setOnClickListener(this);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            dateView = (TextView) itemView.findViewById(R.id.item_date);
            durationView = (TextView) itemView.findViewById(R.id.item_duration);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);

            // Theme colors are read once per holder, when it is created, using the adapter's
            // context.
            applyTheme();
        }

        private void applyTheme() {
            ThemeColors colors = ThemeManager.getThemeColors(context);
            titleView.setTextColor(colors.getTextColor());
            dateView.setTextColor(colors.getSecondaryTextColor());
        }

        public void bind(PrivacyVideo video) {

            titleView.setText(video.getTitle());
            // The view named for a date shows the formatted file size here.
            dateView.setText(formatSize(video.getSize()));
            durationView.setText(formatDuration(video.getDuration()));
            // FileDescriptorBitmapDecoder pulls a frame from the video file itself. override keeps
            // it at 100x100, and RGB_565 uses 2 bytes per pixel instead of 4. The placeholder
            // shows until the frame is ready.
            glideManager.load(video.getSourcePath())
                    .asBitmap()
                    .override(100, 100)
                    .videoDecoder(new FileDescriptorBitmapDecoder(context, DecodeFormat.PREFER_RGB_565))
                    .placeholder(R.drawable.ic_video_loading)
                    .into(iconView);
        }

        private String formatSize(Long size) {
            // The Long is unboxed for formatFileSize, so it must be non-null; the result reads
            // e.g. "1.50 MB" depending on locale.
            return Formatter.formatFileSize(context, size);
        }

        private String formatDuration(Long duration) {
            return MediaFileUtils.formatDuration(duration);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Mark the given adapter position as selected
     *
     * @param position The adapter position
     */
    public void select(int position) {
        // The contains check stops the same video from being added twice. videos.get throws for a
        // position outside the list.
        if (selectedVideos != null && !selectedVideos.contains(videos.get(position))) {
            selectedVideos.add(videos.get(position));
        }
    }

    /**
     * Mark the given adapter position as deselected
     *
     * @param position The adapter position
     */
    public void deselect(int position) {
        if (selectedVideos != null && selectedVideos.contains(videos.get(position))) {
            // Removes the first element equal to the video at this position.
            selectedVideos.remove(videos.get(position));
        }
    }

    /**
     * return whether the given adapter position is selected
     *
     * @param position the adapter position
     * @return true if the item is selected, false if unselected
     */
    public boolean isSelected(int position) {
        // Shortcut for the common case of nothing picked, which also avoids indexing videos.
        if (selectedVideos == null || selectedVideos.isEmpty()) {
            return false;
        }

        return selectedVideos.contains(videos.get(position));
    }

    /**
     * Update the check state of the list item
     *
     * @param viewHolder The view holder of the item to update
     * @param position   The adapter position
     */
    private void updateCheckedState(SelectableVideoViewHolder viewHolder, int position) {
        // GONE rather than INVISIBLE, so an unselected row takes no space for the checkmark.
        if (isSelected(position)) {
            viewHolder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chooseIcon.setVisibility(View.GONE);
        }
    }

    public void setVideos(List<PrivacyVideo> videos) {
        // The selection is not touched, so it can still hold videos that are absent from the new
        // list.
        this.videos = videos;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Get selected videos
     *
     * @return list of selected videos
     */
    public List<PrivacyVideo> getSelectedVideos() {
        // Returns the live field, not a copy, so later select, deselect and clearSelection calls
        // show through to the caller.
        return selectedVideos;
    }


    /**
     * Clear selected videos
     */
    public void clearSelection() {
        selectedVideos.clear();
        // Rebinding every row hides all checkmarks, since isSelected now returns false everywhere.
        notifyDataSetChanged();
    }

    public void release() {
        if (glideManager != null) {
            glideManager.onDestroy();
            glideManager = null;
        }
        if (selectedVideos != null) {
            // Clearing also empties any list a caller got from getSelectedVideos, since that is
            // the same object.
            selectedVideos.clear();
            selectedVideos = null;
        }
        videos = null;
        context = null;
        itemClickListener = null;
    }
}
