/*
 * Pages through private photos full screen, one TouchImageView per page, with each image loaded by
 * the presenter. The adapter records the private path of every photo it loads, and release hands
 * that list to the presenter's encryptForPlayback before dropping its references. Page clicks go
 * to a PagerClickListener with the page position.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.presenter.PhotoPresenter;
import com.alsatec.privatesystem.media.Photo.view.TouchImageView;
import com.alsatec.privatesystem.media.mvp.MediaContract;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<PrivacyPhoto> photos = new ArrayList<>();
    private Context context;
    private PhotoPresenter presenter;
    private LayoutInflater inflater;
    private PagerClickListener listener;
    /**
     * Each private path appears once, in the order first loaded, and this list is what release
     * passes to the presenter.
     */
    private List<String> loadedPaths = new ArrayList<>();

    public PhotoPagerAdapter(Context context, MediaContract.PhotoView presenter) {
        this.context = context;
        // The view passed in must be a PhotoPresenter, or the cast throws ClassCastException.
        this.presenter = (PhotoPresenter) presenter;
        this.inflater = LayoutInflater.from(context);
        // Glide.get returns the shared Glide instance, so the LOW memory category also applies to
        // loads outside this pager.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
    }

    @Override
    public int getCount() {
        // A null list, as left by release, counts as empty.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    // Always rebuild pages when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged therefore destroys the existing pages and loads them again
        // through the presenter.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.photo_page_item, container, false);

        TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.image_view_big_photo);
        // The click reports the position captured when the page was built. Pages are rebuilt after
        // any data change, so it matches the current list.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPageClick(v, position);
                }
            }
        });
        loadPhoto(imageView, position);

        container.addView(itemView);
        return itemView;
    }

    private void loadPhoto(View holder, int position) {
        // The view passed in is the page's TouchImageView, which is cast here as an ImageView.
        ImageView imageView = (ImageView) holder;

        final PrivacyPhoto photo = photos.get(position);
        // If loadThumbnail throws, the path is not recorded, so release will not pass it to the
        // presenter.
        try {
            presenter.loadThumbnail(photo, imageView, position);
            if (!loadedPaths.contains(photos.get(position).getPrivatePath())) {
                loadedPaths.add(photos.get(position).getPrivatePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the reference and notifies. Because getItemPosition returns POSITION_NONE, all
     * pages are rebuilt.
     */
    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public PrivacyPhoto getPhoto(int position) {
        return photos.get(position);
    }

    public void setListener(PagerClickListener listener) {
        this.listener = listener;
    }

    public interface PagerClickListener {
        public void onPageClick(View view, int position);
    }

    public void release() {
        // The presenter gets the recorded paths before its reference is cleared.
        presenter.encryptForPlayback(loadedPaths);
        photos = null;
        context = null;
        presenter = null;
        inflater = null;
    }
}
