/*
 * Declares the contracts between the plugin store, the older list screen and the controller's
 * callbacks. PluginDataSource reads plugin lists from the server and the local database, then
 * splits them into installed and uninstalled lists. The view and the two listeners receive those
 * lists after a load.
 */
package com.alsatec.privatesystem.plugin.manager;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public class PluginContracts {
    public interface PluginDataSource {
        Observable<List<PluginItem>> fetchRemotePlugins();

        /**
         * Callers run this before reading getInstalledPlugins or getUninstalledPlugins, which
         * return the lists this call fills.
         */
        void classifyPlugins(List<PluginItem> items);

        List<PluginItem> getAllPluginItems();

        void refreshPluginStates(List<PluginItem> items);

        Observable<List<PluginItem>> loadAllPluginsAsync();

        Observable<List<PluginItem>> loadInstalledPluginsAsync();

        ArrayList<PluginItem> getInstalledPlugins();

        ArrayList<PluginItem> getUninstalledPlugins();

        boolean hasUninstalledPlugins();

        boolean hasNewPlugins();

        void resetNewPluginFlag();
    }

    @Deprecated
    public interface PluginListView {
        void showLoading();

        void showInstalledPlugins(List<PluginItem> items);

        void hideLoading();

        void showUninstalledPlugins(List<PluginItem> items);
    }

    public interface PluginLoadListener {
        void onPluginsLoaded(List<PluginItem> pluginList);

        void onLoadFinished();
    }

    public interface PluginRefreshListener {
        void onPluginsRefreshed(List<PluginItem> uninstalledPlugins);

        void onRefreshFinished();
    }
}
