/*
 * Shows the installed-plugins tab: a vertical list fed by PluginRefreshController through its load
 * listener, plus an empty-state image and text. onPluginsLoaded hands the items to the adapter,
 * and onLoadFinished then switches between list and empty state and redraws. Tapping the root view
 * retries a fetch, but only while the empty state is visible and the controller holds no plugins.
 * Clicking a row launches the plugin, or fetches it again when the remote version is higher.
 */
package com.alsatec.privatesystem.plugin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.plugin.adapter.PluginInstallAdapter;
import com.alsatec.privatesystem.plugin.manager.PluginContracts;
import com.alsatec.privatesystem.plugin.manager.PluginRefreshController;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;

import java.util.List;

public class PluginInstallFragment extends BasePluginFragment
        implements PluginInstallAdapter.OnInstallItemClickListener, PluginContracts.PluginLoadListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView pluginList;
    private PluginInstallAdapter installedAdapter;
    private ThemeColor toolbarColor;
    private TextView emptyText;
    private ImageView emptyImage;

    public PluginInstallFragment() {
        // The listener is registered when the object is constructed, before onCreate, so load
        // callbacks can arrive while the adapter and views are still null.
        PluginRefreshController.getInstance(getContext()).setLoadListener(this);
    }

    public static PluginInstallFragment newInstance() {
        PluginInstallFragment fragment = new PluginInstallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.plugin_manager_tab_installed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installedAdapter = new PluginInstallAdapter(getContext());
        installedAdapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_installed, container, false);
        emptyImage = (ImageView) view.findViewById(R.id.plugin_empty_image);
        emptyText = (TextView) view.findViewById(R.id.plugin_empty_text);
        pluginList = (RecyclerView) view.findViewById(R.id.plugin_installed_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pluginList.setLayoutManager(layoutManager);
        pluginList.setAdapter(installedAdapter);
        // Rows get 8 dp of spacing, converted with the current display density.
        pluginList.addItemDecoration(new PluginInstallAdapter.ItemOffsetDecoration(dpToPx(8)));
        RecyclerViewHelper.configure(pluginList, 0);
        applyTheme();
        // The root view serves as a tap-to-retry target for the empty state; refreshPlugins
        // decides whether a fetch actually starts.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPlugins();
            }
        });
        return view;
    }

    @Override
    protected void refreshPlugins() {
        PluginRefreshController mgr = PluginRefreshController.getInstance(getContext());
        // Both conditions must hold: the empty message is showing and the controller has nothing
        // cached. Taps on a populated list therefore do nothing.
        if (emptyText.getVisibility() == View.VISIBLE
                && mgr.isPluginListEmpty()) {
            showLoading();
            super.refreshPlugins();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPluginsLoaded(List<PluginItem> plugins) {
        // Only stores the items; visibility and redraw happen in onLoadFinished.
        installedAdapter.setItems(plugins);
    }

    public void setEmptyState(boolean empty) {
        // Any pending loading indicator is dismissed whichever way the state goes.
        hideLoading();
        emptyImage.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        pluginList.setVisibility(!empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // There are two empty messages. If the controller holds no plugins at all, the user is
            // asked to connect and refresh; otherwise the list is empty because nothing is
            // installed.
            boolean isEmpty = PluginRefreshController.getInstance(getContext()).isPluginListEmpty();
            emptyText.setText(isEmpty ? R.string.plugin_connect_and_refresh
                    : R.string.plugin_manager_install_emputy);
        }
    }

    @Override
    public void onLoadFinished() {
        // Guarded because the listener is registered in the constructor, before onCreate creates
        // the adapter.
        if (installedAdapter != null) {
            setEmptyState(installedAdapter.getItemCount() <= 0);
            installedAdapter.notifyDataSetChanged();
        }
    }

    public void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        // toolbarColor only marks the last theme seen. The empty-state colours are refreshed on
        // the first call and after each theme change, while the adapter is re-themed on every
        // call.
        if (toolbarColor == null || themeManager.isColorChanged(toolbarColor)) {
            toolbarColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
            ThemeColor tc = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EMPTY_TEXT_COLOR);
            if (tc != null) {
                emptyText.setTextColor(tc.getColor());
            }
            tc = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EMPTY_ICON_COLOR);
            if (tc != null) {
                emptyImage.setColorFilter(tc.getColor());
            }
        }
        installedAdapter.applyTheme(ThemeManager.getInstance(getContext()));
    }

    @Override
    public void onItemClick(PluginItem plugin) {
        // Example: remote version 3 over local 2 with download type "market" calls downloadPlugin,
        // and any other type opens the store page. An equal or lower remote version launches the
        // installed plugin.
        if (plugin.getVersion() > plugin.getLocalVersion()) {
            if (TextUtils.equals(plugin.getDownloadType(), "market")) {
                downloadPlugin(plugin);
            } else {
                openMarketPage(getContext(), plugin.getPackageName());
            }
        } else {
            openPlugin(plugin);
        }
    }
}
