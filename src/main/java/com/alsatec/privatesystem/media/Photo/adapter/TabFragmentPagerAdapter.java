/*
 * Gives a ViewPager a fixed list of fragments and titles each tab by the fragment's type: the
 * photo title for PrivacyPhotoFragment, the album title for PrivPhotoAlbumSetFragment, and an
 * empty title for any other type. release empties the shared list and drops the context.
 */
package com.alsatec.privatesystem.media.Photo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.fragment.PrivPhotoAlbumSetFragment;
import com.alsatec.privatesystem.media.Photo.fragment.PrivacyPhotoFragment;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<Fragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list yields null, and getCount reports zero in the same case.
        if (fragments == null || fragments.isEmpty()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments == null || fragments.isEmpty()) {
            return "";
        }

        // The title is chosen by the fragment's class, not by its position, so reordering the list
        // keeps titles matched to content.
        if (fragments.get(position) instanceof PrivacyPhotoFragment) {
            return context.getString(R.string.photo_tab_photo);
        } else if (fragments.get(position) instanceof PrivPhotoAlbumSetFragment) {
            return context.getString(R.string.photo_tab_album);
        }

        return "";
    }

    /**
     * clear() empties the list passed to the constructor, which the caller shares.
     */
    public void release() {
        context = null;
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }
}
