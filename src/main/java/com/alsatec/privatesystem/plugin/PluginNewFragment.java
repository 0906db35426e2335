/*
 * Shows the new-plugins tab: a vertical list fed by PluginRefreshController through its refresh
 * listener, with an empty-state image and text. onPluginsRefreshed sets the empty state from the
 * incoming list and hands that list to the adapter. onRefreshFinished then re-derives the state
 * from the adapter and redraws. Tapping the root view retries a fetch only while the empty state
 * shows and the controller has no plugins. Every row click leads to a download or a store page.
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
import com.alsatec.privatesystem.plugin.adapter.NewPluginAdapter;
import com.alsatec.privatesystem.plugin.manager.PluginContracts;
import com.alsatec.privatesystem.plugin.manager.PluginRefreshController;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;

import java.util.List;

public class PluginNewFragment extends BasePluginFragment
        implements NewPluginAdapter.OnNewPluginClickListener, PluginContracts.PluginRefreshListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView pluginList;
    private NewPluginAdapter newAdapter;
    private ThemeColor toolbarColor;
    private TextView emptyText;
    private ImageView emptyImage;

    public PluginNewFragment() {
        // Registration happens when the object is constructed, so the listener is in place before
        // any view exists.
        PluginRefreshController.getInstance(getContext()).setRefreshListener(this);
    }

    public static PluginNewFragment newInstance() {
        PluginNewFragment fragment = new PluginNewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.plugin_manager_tab_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newAdapter = new NewPluginAdapter(getContext());
        newAdapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_new, container, false);
        emptyImage = (ImageView) view.findViewById(R.id.plugin_empty_image);
        emptyText = (TextView) view.findViewById(R.id.plugin_empty_text);
        pluginList = (RecyclerView) view.findViewById(R.id.plugin_new_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pluginList.setLayoutManager(layoutManager);
        pluginList.setAdapter(newAdapter);
        // Rows are spaced 8 dp apart, converted with the display density.
        pluginList.addItemDecoration(new NewPluginAdapter.ItemSpacingDecoration(dpToPx(8)));
        RecyclerViewHelper.configure(pluginList, 0);
        applyTheme();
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
        // A fetch starts only when the empty message is visible and the controller holds nothing;
        // on a populated list the tap is ignored.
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

    public void setEmptyState(boolean empty) {
        // The loading indicator is dismissed on either outcome.
        hideLoading();
        emptyImage.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        pluginList.setVisibility(!empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // Shows the connect-and-refresh hint when the controller holds no plugins at all, and
            // the no-new-plugins message otherwise.
            boolean isEmpty = PluginRefreshController.getInstance(getContext()).isPluginListEmpty();
            emptyText.setText(isEmpty ? R.string.plugin_connect_and_refresh
                    : R.string.plugin_manager_new_emputy);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPluginsRefreshed(List<PluginItem> newPlugins) {
        // The empty state is set from the incoming list before the adapter receives it, e.g. an
        // empty list shows the empty message and hides the list.
        setEmptyState(newPlugins.isEmpty());
        newAdapter.setItems(newPlugins);
    }

    @Override
    public void onRefreshFinished() {
        // Null until onCreate runs, although the listener was registered earlier, in the
        // constructor.
        if (newAdapter != null) {
            setEmptyState(newAdapter.getItemCount() <= 0);
            newAdapter.notifyDataSetChanged();
        }
    }

    public void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        // The empty-state colours change only on the first call or after a theme change, tracked
        // through toolbarColor; the adapter is re-themed on every call.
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
        newAdapter.applyTheme(ThemeManager.getInstance(getContext()));
    }

    @Override
    public void onItemClick(PluginItem plugin) {
        // There is no installed check here. Download type "market" goes to downloadPlugin, and any
        // other type, including null, opens the store page.
        if (TextUtils.equals(plugin.getDownloadType(), "market")) {
            downloadPlugin(plugin);
        } else {
            openMarketPage(getContext(), plugin.getPackageName());
        }
    }
}
