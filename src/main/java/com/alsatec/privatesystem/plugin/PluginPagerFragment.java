/*
 * Hosts the plugin manager's tabbed screen: a toolbar title and a TabLayout bound to a ViewPager,
 * whose PluginPagerAdapter supplies the tab fragments as child fragments. onAttach obtains the
 * shared PluginRefreshController and creates the adapter, both of which onCreateView uses, so
 * attach must precede view creation. Each view creation asks the controller to refresh, and
 * onDestroy releases it.
 */
package com.alsatec.privatesystem.plugin;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.plugin.adapter.PluginPagerAdapter;
import com.alsatec.privatesystem.plugin.manager.PluginRefreshController;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

public class PluginPagerFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PluginPagerAdapter pagerAdapter;
    /**
     * The same PluginRefreshController singleton that the tab fragments register their listeners
     * with.
     */
    private PluginRefreshController dataManager;
    private ThemeColor toolbarColor;

    public static PluginPagerFragment newInstance() {
        PluginPagerFragment fragment = new PluginPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_pager, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.plugin_manager_title);
        titleView.setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.plugin_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.plugin_manager_viewpager);
        // The adapter was created in onAttach. Binding the tabs after setAdapter lets TabLayout
        // take its tab count and titles from it.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A refresh is requested every time the view is recreated, not only on first creation.
        dataManager.refreshPlugins();
        applyTheme();
        return view;
    }

    public void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        // Colours are reapplied only on the first call or after the theme manager reports a
        // change, and each colour is skipped when the theme has none for it.
        if (toolbarColor == null || themeManager.isColorChanged(toolbarColor)) {
            toolbarColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
            if (toolbarColor != null) {
                toolbar.setBackgroundColor(toolbarColor.getColor());
                tabLayout.setBackgroundColor(toolbarColor.getColor());
                StatusBarUtils.setStatusBarColor(getActivity(), toolbarColor.getColor());
            }
            ThemeColor bgColor = themeManager.getThemeColor(ColorType.ACTIVITY_BG_COLOR);
            if (bgColor != null) {
                viewPager.setBackgroundColor(bgColor.getColor());
            }
            ThemeColor tc = themeManager.getThemeColor(ColorType.EDGE_EFFECT_COLOR);
            if (tc != null) {
                EdgeEffectUtils.setEdgeEffectColor(viewPager, tc.getColor());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataManager = PluginRefreshController.getInstance(getContext());
        // The child fragment manager ties the tab fragments' lifecycle to this fragment.
        pagerAdapter = new PluginPagerAdapter(getContext(), getChildFragmentManager());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller shared with the tab fragments once this screen is destroyed.
        dataManager.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_title:
                // Tapping the title closes the host activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
