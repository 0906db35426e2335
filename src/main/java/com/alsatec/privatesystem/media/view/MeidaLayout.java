/*
 * Home-list item that holds the photo and video media views. Each updateLayoutUI runs the base
 * repaint and then has both views reload their covers.
 */
package com.alsatec.privatesystem.media.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.item.HomeItemLayout;

/**
 * The media item of the home list: the photo and the video tile side by side. Each repaint
 * reloads their covers and counts.
 */
public class MeidaLayout extends HomeItemLayout {

    public MeidaLayout(Context context) {
        super(context);
    }

    public MeidaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateLayoutUI() {
        // The base repaint runs first. The casts need both ids to be MediaViewImpl views in this
        // layout, or they throw.
        super.updateLayoutUI();
        ((MediaViewImpl) findViewById(R.id.media_photo_view)).reloadCover();
        ((MediaViewImpl) findViewById(R.id.media_video_view)).reloadCover();
    }
}
