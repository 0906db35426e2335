/*
 * Builds the photo home screen: a pager with the hidden photos tab at index 0 and the album cards
 * tab at index 1, under a toolbar menu. The photos tab shares this screen's selection bar and
 * reports selection changes back through onResult, which locks paging while a selection is active.
 * The change-cover menu item and the back key are both routed to the photos fragment at index 0.
 */
package com.alsatec.privatesystem.media.Photo.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.adapter.TabFragmentPagerAdapter;
import com.alsatec.privatesystem.media.PrivacyMediaMainFragment;
import com.alsatec.privatesystem.media.base.LoadCallback;
import com.alsatec.privatesystem.media.util.ShortcutUtils;
import com.alsatec.privatesystem.media.view.PrivacyViewPager;

import java.util.ArrayList;

/**
 * Photo home screen with two tabs: the hidden photos first and their albums second.
 */
public class PrivacyPhotoMainFragment extends PrivacyMediaMainFragment implements LoadCallback {

    /**
     * Index 0 must stay the PrivacyPhotoFragment, because the menu and handleBackPressed cast it
     * without a check.
     */
    private ArrayList<Fragment> fragments;
    private TabFragmentPagerAdapter pagerAdapter;

    /**
     * Returns true for every item, the unknown ones included, so the toolbar treats each tap as
     * handled.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.add_shortcut:
                    addShortcut();
                    break;
                case R.id.change_cover:
                    ((PrivacyPhotoFragment) fragments.get(0)).changeCover();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public static PrivacyPhotoMainFragment newInstance() {
        return new PrivacyPhotoMainFragment();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        titleView.setText(R.string.photo_privacy_title);
        toolbar.inflateMenu(R.menu.privacy_media_pop);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        fragments = new ArrayList<>();
        PrivacyPhotoFragment photoFragment = PrivacyPhotoFragment.newInstance(null, null);
        // The photos tab uses this screen's selection bar, and registers this screen to be told
        // through onResult when selection mode changes.
        photoFragment.setSelectionBar(selectionBar);
        photoFragment.setSelection(this);
        fragments.add(photoFragment);
        fragments.add(PrivPhotoAlbumSetFragment.newInstance());

        tabLayout = (TabLayout) rootView.findViewById(R.id.media_tablayout);
        pagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        viewPager = (PrivacyViewPager) rootView.findViewById(R.id.media_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The tab titles come from the pager adapter once the tabs are bound to the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResult(boolean selectionMode) {
        // Swiping between tabs is off while a selection is active.
        viewPager.setPagingEnabled(!selectionMode);
    }

    private void addShortcut() {
        try {
            // Any exception is logged and dropped, so a failed shortcut never crashes the menu
            // tap.
            ShortcutUtils.createShortcut(getActivity(), getString(R.string.photo_shortcut_name),
                    R.mipmap.ic_photo_launcher, "shortcut_photo");
        } catch (Exception e) {
            Log.d("xxx", "addPhotoShortcut Exception " + e);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // With no tabs built yet, true is returned without asking any fragment.
        if (fragments == null || fragments.isEmpty()) {
            return true;
        }
        // Back is always offered to the photos tab, even while the Albums tab is showing.
        return ((PrivacyPhotoFragment) fragments.get(0)).handleBackPressed();
    }
}
