package com.alsatec.privatesystem.applock.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * App Lock page adapter
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> pages = new ArrayList<View>();

    public ViewPagerAdapter(Context context, List<View> pages) {
        super();
        this.context = context;
        // Holds a copy of the caller's list, so setPages can clear its own list and refill it
        // from the caller's, even when the caller passes the list it gave here.
        this.pages = new ArrayList<View>(pages);
    }

    public void setPages(List<View> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page views themselves are the keys returned by instantiateItem.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem added, which setPages may since have replaced
        // in the list.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

}
