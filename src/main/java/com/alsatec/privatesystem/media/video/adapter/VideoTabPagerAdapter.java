/*
 * Supplies the pages of a tabbed ViewPager from a fragment list the caller builds in advance. Each
 * tab title is picked by fragment type: the video list fragment gets the video title, the album
 * set fragment gets the album title, and any other fragment gets an empty title. The count follows
 * the list size, with a null list giving no tabs.
 */
package com.alsatec.privatesystem.media.video.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.video.fragment.PrivVideoAlbumSetFragment;
import com.alsatec.privatesystem.media.video.fragment.PrivacyVideoFragment;

import java.util.ArrayList;

public class VideoTabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private Context context;

    public VideoTabPagerAdapter(FragmentManager fm,
                                Context context,
                                ArrayList<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only for a null or empty list; a position outside a non-empty list throws.
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments != null && !fragments.isEmpty()) {
            Fragment fragment = fragments.get(position);

            // Titles depend on the fragment's class, not its position, so reordering the list
            // moves the titles along with it.
            if (fragment instanceof PrivacyVideoFragment) {
                return context.getString(R.string.video_tab_video);
            } else if (fragment instanceof PrivVideoAlbumSetFragment) {
                return context.getString(R.string.video_tab_album);
            }
        }

        // Fallback for an empty list or a fragment of neither known type.
        return "";
    }
}
