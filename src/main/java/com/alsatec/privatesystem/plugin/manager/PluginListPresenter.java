package com.alsatec.privatesystem.plugin.manager;

import a.c.e;
import a.f_2;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import java.util.List;

/**
 * Drives the deprecated PluginListView from a single load of all stored plugins.
 */
@Deprecated
public class PluginListPresenter {
    private PluginContracts.PluginListView view;

    private PluginContracts.PluginDataSource pluginStore;

    public PluginListPresenter(PluginContracts.PluginDataSource pluginStore, PluginContracts.PluginListView view) {
        this.pluginStore = pluginStore;
        this.view = view;
    }


    public void loadPlugins() {
        // Classification runs in the mapping step, so the result callback only reads the prepared
        // installed and uninstalled lists.
        pluginStore.loadAllPluginsAsync()
                .c(new e<List<PluginItem>, Boolean>() {
                    @Override
                    public Boolean a(List<PluginItem> pluginItems) {
                        pluginStore.classifyPlugins(pluginItems);
                        return true;
                    }
                })
                .a(a.a.b.a_2.a())
                .b(new f_2<Boolean>() {
                    @Override
                    public void e_() {
                        // The loading indicator is hidden on completion, on error and on a result.
                        // On success hideLoading can therefore run twice.
                        view.hideLoading();
                    }

                    @Override
                    public void a(Throwable e) {
                        view.hideLoading();
                    }

                    @Override
                    public void a(Boolean aBoolean) {
                        view.showInstalledPlugins(pluginStore.getInstalledPlugins());
                        view.showUninstalledPlugins(pluginStore.getUninstalledPlugins());
                        view.hideLoading();
                    }
                });
    }

    public void showLoading() {
        view.showLoading();
    }

    /**
     * No subscription is kept, so there is nothing to release.
     */
    public void release() {

    }
}
