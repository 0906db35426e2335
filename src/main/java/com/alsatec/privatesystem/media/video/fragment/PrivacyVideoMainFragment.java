/*
 * Hosts the video section as two swipeable tabs: the all-videos list and the album set. A toolbar
 * menu above them adds a home-screen shortcut or changes the cover. The list page receives the
 * inherited selectionBar and this fragment as its selection callback, and onResult locks paging
 * while that page is in selection mode. Cover changes and back presses are forwarded to the list
 * page at index 0.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaMainFragment;
import com.alsatec.privatesystem.media.base.LoadCallback;
import com.alsatec.privatesystem.media.util.ShortcutUtils;
import com.alsatec.privatesystem.media.video.adapter.VideoTabPagerAdapter;
import com.alsatec.privatesystem.media.view.PrivacyViewPager;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;

import java.util.ArrayList;

public class PrivacyVideoMainFragment extends PrivacyMediaMainFragment
        implements LoadCallback {

    private ArrayList<Fragment> fragments;
    private VideoTabPagerAdapter pagerAdapter;

    /**
     * Returns true for every item, so unknown ids are also reported as handled.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.add_shortcut:
                    addShortcut();
                    break;
                case R.id.change_cover:
                    changeCover();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public static PrivacyVideoMainFragment newInstance() {
        return new PrivacyVideoMainFragment();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        titleView.setText(R.string.video_privacy_title);
        toolbar.inflateMenu(R.menu.privacy_media_pop);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        setupTabs(rootView);
    }

    private void setupTabs(View rootView) {
        // The page list must exist before the adapter is built from it.
        setupFragments();
        tabLayout = (TabLayout) rootView.findViewById(R.id.media_tablayout);
        pagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        viewPager = (PrivacyViewPager) rootView.findViewById(R.id.media_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their titles and count from the pager adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        // Cleared so that running setup again yields two pages, not four.
        fragments.clear();
        // Null album values give the all-videos list. This fragment must stay at index 0 because
        // changeCover and handleBackPressed cast that entry to PrivacyVideoFragment.
        PrivacyVideoFragment videoFragment = PrivacyVideoFragment.newInstance(null, null);
        videoFragment.setSelectionBar(selectionBar);
        videoFragment.setSelection(this);
        fragments.add(videoFragment);
        fragments.add(PrivVideoAlbumSetFragment.newInstance());
    }

    /**
     * While selection mode is on, swiping is disabled so the list with the selection stays in
     * view.
     */
    @Override
    public void onResult(boolean selectionMode) {
        viewPager.setPagingEnabled(!selectionMode);
    }

    private void addShortcut() {
        // Any exception from logging or shortcut creation is logged and not rethrown.
        try {
            EventLogger.logEvent(getContext(), "video_add_shotcut", "mode", "video_shotcut");
            AnalyticsEventLogger.logEvent(getContext(), "video_add_shotcut", "mode", "video_shotcut");
            String name = getString(R.string.video_shortcut_name);
            ShortcutUtils.createShortcut(getActivity(), name, R.mipmap.ic_video_launcher, "shortcut_video");
        } catch (Exception e) {
            Log.d("xxx", "addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    private void changeCover() {
        // Does nothing if the pager adapter is not built yet or page 0 is of another type.
        if (pagerAdapter != null) {
            Fragment item = pagerAdapter.getItem(0);
            if (item != null && item instanceof PrivacyVideoFragment) {
                ((PrivacyVideoFragment) item).changeCover();
            }
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // With no pages this returns true without asking any page.
        if (fragments == null || fragments.isEmpty()) {
            return true;
        }
        return ((PrivacyVideoFragment) fragments.get(0)).handleBackPressed();
    }
}
