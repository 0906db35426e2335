/*
 * Lists the user's videos: each row shows a thumbnail fed from the video's stored bytes, its
 * title, its size and a duration formatted as mm:ss or h:mm:ss. Selection is owned by an external
 * SelectionBarController that each bind queries, so it must be set before rows are bound. Taps and
 * long presses go to the ItemClickListener with the layout position, and getVideo maps that
 * position back to a video. setVideos does not notify, and release nulls the context, the
 * controller, the listener and the data, and destroys the Glide manager.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.SelectionBarController;
import com.alsatec.privatesystem.media.base.ItemClickListener;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the list shows zero rows until setVideos supplies data.
     */
    private List<PrivacyVideo> videos = new ArrayList<>();

    private Context context;
    private RequestManager glideManager;
    /**
     * Source of truth for selection mode and selected positions; this adapter keeps no selection
     * state of its own.
     */
    private SelectionBarController selectionHandler;
    private ItemClickListener itemClickListener;

    public VideoListAdapter(Context context) {
        this.context = context;
        this.glideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        videoHolder.bind(videos.get(position));
        // Selection is refreshed after binding because recycled holders keep the previous row's
        // checkmark visibility.
        videoHolder.updateSelection(position);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        TextView titleView;
        TextView durationView;
        TextView dateView;
        ImageView icon;
        ImageView chooseIcon;

        VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Long press is wired to the same holder, typically to enter selection mode through
            // the listener.
            itemView.setOnLongClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            dateView = (TextView) itemView.findViewById(R.id.item_date);
            durationView = (TextView) itemView.findViewById(R.id.item_duration);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
            applyTheme();
        }

        private void applyTheme() {
            ThemeColors colors = ThemeManager.getThemeColors(context);
            titleView.setTextColor(colors.getTextColor());
            dateView.setTextColor(colors.getSecondaryTextColor());
            durationView.setTextColor(colors.getSecondaryTextColor());
        }

        public void bind(PrivacyVideo video) {
            loadThumbnail(video, icon);
            titleView.setText(video.getTitle());
            String fileSize = formatSize(video.getSize());
            dateView.setText(fileSize);
            // getDuration is unboxed with longValue, so a null duration would throw here.
            durationView.setText(formatDuration(video.getDuration().longValue()));
        }

        public void updateSelection(int position) {
            // The checkmark shows only when both hold: selection mode is on and this position is
            // selected.
            if (selectionHandler.isSelectionMode() && selectionHandler.isSelected(position)) {
                chooseIcon.setVisibility(View.VISIBLE);
            } else {
                chooseIcon.setVisibility(View.GONE);
            }
        }

        private String formatSize(Long size) {
            return Formatter.formatFileSize(context, size);
        }

        // Hands the stored thumbnail bytes to Glide through a custom stream loader
        private void loadThumbnail(final PrivacyVideo video, ImageView videoIcon) {
            try {
                // new ByteArrayInputStream throws NullPointerException for a null thumbnail array;
                // the catch below handles that case.
                final InputStream in = new ByteArrayInputStream(video.getThumbnail());
                // The model handed to Glide is the stream itself, and this loader's fetcher
                // returns it unchanged, so Glide decodes the in-memory bytes. Disk caching is off,
                // so decoded thumbnails live only in the memory cache, and dontAnimate avoids a
                // fade on recycled rows.
                glideManager.using(new StreamModelLoader<InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final InputStream inputStream, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public void cleanup() {
                                try {
                                    if (inputStream != null) {
                                        // Glide calls cleanup after the decode, which closes the
                                        // stream built for this bind.
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public String getId() {
                                // Glide uses this id as the cache key, so thumbnails are cached
                                // per video path rather than per stream object.
                                return video.getPath();
                            }

                            @Override
                            public InputStream loadData(Priority priority) throws Exception {
                                return openStream(priority);
                            }

                            public InputStream openStream(Priority priority) throws Exception {
                                // The stream can be read only once; each bind creates a fresh one,
                                // so this is enough for a single load.
                                return inputStream;
                            }

                        };
                    }

                }).load(in).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(videoIcon);
            } catch (Exception e) {
                e.printStackTrace();
                // No thumbnail bytes: a recycled row does not keep the last video's picture.
                Glide.clear(videoIcon);
                videoIcon.setImageDrawable(null);
            }
        }

        private String formatDuration(long duration) {
            // The value is treated as milliseconds. Example: 3725000 gives 3725 s, which yields
            // second 5 and 62 minutes, then minute 2 and hour 1, producing "1:02:05". A value of
            // 65000 gives "01:05", with no hour part.
            int durationValue = (int) duration / 1000;
            int second = durationValue % 60;
            durationValue /= 60;
            int minute = durationValue % 60;
            durationValue /= 60;
            int hour = durationValue;
            StringBuilder builder = new StringBuilder(10);
            if (hour > 0) {
                builder.append(hour).append(":");
            }
            if (minute < 10) {
                builder.append("0");
            }
            builder.append(minute);
            builder.append(":");
            if (second < 10) {
                builder.append("0");
            }
            builder.append(second);

            return builder.toString();
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning true consumes the long press, so Android does not also fire onClick for
            // it.
            return true;
        }
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.videos = videos;
    }

    public void setSelectionHandler(SelectionBarController selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PrivacyVideo getVideo(int position) {
        // Returns null only for a null or empty list; an out-of-range position on a non-empty list
        // throws.
        if (videos == null || videos.isEmpty()) return null;

        return videos.get(position);
    }

    public void release() {
        context = null;
        selectionHandler = null;
        itemClickListener = null;
        videos = null;
        if (glideManager != null) {
            glideManager.onDestroy();
            glideManager = null;
        }

    }
}
