/*
 * Single-page plugin manager, marked deprecated, that acts as the view side of a
 * PluginListPresenter. The presenter is built in onCreate from the PluginDataSourceImpl singleton
 * and this fragment. onCreateView asks it to load, and it answers through showInstalledPlugins,
 * showUninstalledPlugins and hideLoading, the last of which only redraws the adapter. Here
 * showLoading applies theme colours rather than showing progress. Clicking a row launches an
 * installed plugin or opens its store page, and tapping the title closes the host activity.
 */
package com.alsatec.privatesystem.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.plugin.adapter.PluginListAdapter;
import com.alsatec.privatesystem.plugin.manager.PluginContracts;
import com.alsatec.privatesystem.plugin.manager.PluginDataSourceImpl;
import com.alsatec.privatesystem.plugin.manager.PluginListPresenter;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.utils.ActivityUtils;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

import java.util.List;

@Deprecated
public class PluginManagerFragment extends Fragment implements View.OnClickListener, PluginListAdapter.OnPluginItemClickListener, PluginContracts.PluginListView {
    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView pluginList;

    private PluginListAdapter pluginAdapter;
    private PluginListPresenter presenter;
    private ThemeColor toolbarColor;
    /**
     * Read by the scroll listener to tint the overscroll glow; null until showLoading has applied
     * a theme.
     */
    private ThemeColor edgeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
        presenter = new PluginListPresenter(PluginDataSourceImpl.getInstance(getContext()), this);
        pluginAdapter = new PluginListAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_manager, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.plugin_manager_title);
        titleView.setOnClickListener(this);
        pluginList = (RecyclerView) view.findViewById(R.id.plugin_manager_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pluginList.setLayoutManager(layoutManager);
        pluginList.setAdapter(pluginAdapter);
        pluginAdapter.setOnItemClickListener(this);
        pluginList.addItemDecoration(new PluginListAdapter.SectionItemDecoration());
        pluginList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recolouring on every scroll-state change keeps the glow tinted. Nothing is done
                // while no edge colour is known or while it is 0.
                if (edgeColor == null || edgeColor.getColor() == 0)
                    return;
                EdgeEffectUtils.setEdgeEffectColor(recyclerView, edgeColor.getColor());
            }
        });
        // The load request goes out first, then showLoading colours the toolbar, status bar, list
        // background and adapter if the theme manager reports a change.
        presenter.loadPlugins();
        showLoading();
        return view;
    }

    @Override
    public void showLoading() {
        // All theme work runs only when the theme manager reports a change against the stored
        // toolbar colour; the stored value then becomes the new reference.
        if (ThemeManager.getInstance(getContext()).isColorChanged(toolbarColor)) {
            toolbarColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.TOOLBAR_BG_COLOR);
            toolbar.setBackgroundColor(toolbarColor.getColor());
            StatusBarUtils.setStatusBarColor(getActivity(), toolbarColor.getColor());
            ThemeColor bgColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ACTIVITY_BG_COLOR);
            pluginList.setBackgroundColor(bgColor.getColor());
            pluginAdapter.applyTheme(ThemeManager.getInstance(getContext()));
            edgeColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EDGE_EFFECT_COLOR);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_title:
                // The title doubles as a back control.
                getActivity().finish();
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the presenter is prompted again each time
        // the screen returns.
        presenter.showLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released before the adapter it feeds.
        presenter.release();
        presenter = null;

        pluginAdapter.release();
    }

    @Override
    public void showInstalledPlugins(List<PluginItem> installed) {
        pluginAdapter.setInstalledItems(installed);
    }

    @Override
    public void showUninstalledPlugins(List<PluginItem> uninstalled) {
        pluginAdapter.setNewItems(uninstalled);
    }

    @Override
    public void hideLoading() {
        // Data arrives through the two show callbacks above; this call is what makes the list
        // redraw with it.
        pluginAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(PluginItem plugin) {
        try {
            // The launch path uses only the first comma-separated action, e.g. "a,b" launches "a",
            // and then finishes the activity. A plugin that is not installed goes to its store
            // page. Exceptions, including a missing store app, are caught here and logged.
            if (isPluginInstalled(getContext(), plugin.getPackageName())) {
                Intent intent = new Intent(plugin.getActions().split(",")[0]);
                intent.setPackage(plugin.getPackageName());
                getContext().startActivity(intent);
                ActivityUtils.finishWithAnimation(getActivity());
            } else {
                openMarketPage(getContext(), plugin.getPackageName());
            }
        } catch (Exception e) {
            Log.d("wxy", "" + e.getLocalizedMessage());
        }
    }

    private void openMarketPage(Context context, String packageName) {
        EventLogger.logEvent(getContext(),
                "flank_plugin", "widget_choice", packageName);
        AnalyticsEventLogger.logEvent(getContext(),
                "flank_plugin", "widget_choice", packageName);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // Unlike the base-class helper, this does not catch a missing store app; the exception
        // propagates to the catch in onItemClick.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private boolean isPluginInstalled(Context context, String packageName) {
        boolean isInstalled = true;
        try {
            // Only a missing package means not installed; other exceptions propagate to the
            // caller.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
