/*
 * Builds the shared layout of a media main screen. onCreateView inflates it, initViews finds the
 * toolbar, title and selection bar, and applyTheme then colors the status bar, top bar, tabs and
 * background. applyTheme reads tabLayout, which this class never assigns, so a subclass's
 * initViews override must set it.
 */
package com.alsatec.privatesystem.media;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.view.PrivacyViewPager;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

/**
 * Base of the photo and video main screens: a toolbar with a selection bar over it, and tabs
 * over a pager that the subclass fills.
 */
public abstract class PrivacyMediaMainFragment extends Fragment {

    protected TextView titleView;
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected PrivacyViewPager viewPager;
    /**
     * A PrivacyMediaFragment given this view through setSelectionBar finds the toolbar in the same
     * parent.
     */
    protected View selectionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_media_main, container, false);
        // initViews must come before applyTheme, which reads the views it found.
        initViews(view);
        applyTheme(view);
        return view;
    }

    protected void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title acts like back.
                getActivity().onBackPressed();
            }
        });
        selectionBar = rootView.findViewById(R.id.selection_bar);
    }

    private void applyTheme(View rootView) {
        ThemeColors colors = ThemeManager.getThemeColors(getActivity());
        // The status bar takes the same primary color as the top bar and the tabs.
        StatusBarUtils.setStatusBarColor(getActivity(), colors.getPrimaryColor());
        rootView.findViewById(R.id.top_bar).setBackgroundColor(colors.getPrimaryColor());
        tabLayout.setBackgroundColor(colors.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(colors.getAccentColor());
        rootView.setBackgroundColor(colors.getBackgroundColor());
    }

    /**
     * True when back may close the screen; false when it only left a selection.
     */
    protected abstract boolean handleBackPressed();
}
