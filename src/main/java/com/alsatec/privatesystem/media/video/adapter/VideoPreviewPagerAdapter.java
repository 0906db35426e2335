/*
 * Feeds a ViewPager with one page per video, showing a large thumbnail with a play icon over it.
 * Taps on either image go to PagerItemClickListener with the tapped view. The play icon carries
 * its PrivacyVideo as a tag, so the listener can tell which video to play. setVideos notifies, and
 * because getItemPosition reports POSITION_NONE, every page is rebuilt on each change.
 */
package com.alsatec.privatesystem.media.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewPagerAdapter extends PagerAdapter
        implements View.OnClickListener {

    private List<PrivacyVideo> videos = new ArrayList<>();
    private Context context;
    private RequestManager glideManager;

    private PagerItemClickListener pagerItemListener;

    public VideoPreviewPagerAdapter(Context context) {
        this.context = context;
        this.glideManager = Glide.with(context);
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so pages never show stale videos.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.photo_page_item, container, false);
        // The page must be attached to the container here, because the pager expects
        // instantiateItem to add it.
        container.addView(itemView);
        ImageView photoView = (ImageView) itemView.findViewById(R.id.image_view_big_photo);
        ImageView videoIcon = (ImageView) itemView.findViewById(R.id.video_play);
        videoIcon.setVisibility(View.VISIBLE);
        // The tag lets click handlers get the video from the play icon; the photo view carries no
        // tag.
        videoIcon.setTag(videos.get(position));
        videoIcon.setOnClickListener(this);
        photoView.setOnClickListener(this);

        loadImage(photoView, position);

        return itemView;
    }

    @Override
    public void onClick(View v) {
        if (pagerItemListener != null) {
            pagerItemListener.onPagerItemClick(v);
        }
    }

    private void loadImage(View photoView, int position) {
        ImageView imageView = (ImageView) photoView;
        PrivacyVideo video = videos.get(position);
        // Loads the stored thumbnail bytes; RESULT keeps the resized decode on disk, while
        // skipMemoryCache keeps full-screen bitmaps out of the memory cache.
        glideManager.load(video.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true).into(imageView);
    }

    public interface PagerItemClickListener {
        void onPagerItemClick(View v);
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public PrivacyVideo getVideo(int position) {
        // No null or bounds check: this throws after release or for a position outside the list.
        return videos.get(position);
    }

    public void setPagerItemListener(PagerItemClickListener pagerItemListener) {
        this.pagerItemListener = pagerItemListener;
    }

    public void release() {
        videos = null;
        context = null;
        if (glideManager != null) {
            glideManager.onDestroy();
            glideManager = null;
        }
    }
}
