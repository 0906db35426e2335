/*
 * Supplies the media entry for a home screen by inflating its layout without attaching it to the
 * parent, returning it as the view to add.
 */
package com.alsatec.privatesystem.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.view.MeidaLayout;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class MediaHomeItemFactory implements HomeItemFactory {
    @Override
    public View createView(Context context, ViewGroup parent) {
        return inflateHomeItem(context, parent);
    }

    public HomeItemLayout inflateHomeItem(Context context, ViewGroup parent){
        HomeItemLayout homeItemLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The cast requires the layout's root to be a MeidaLayout; any other root type throws
        // ClassCastException.
        homeItemLayout = (MeidaLayout) inflater.inflate(R.layout.homeitem_media_layout,parent,false);
        return homeItemLayout;
    }
}
