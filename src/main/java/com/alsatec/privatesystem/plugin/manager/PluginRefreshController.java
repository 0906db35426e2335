package com.alsatec.privatesystem.plugin.manager;

import a.c.e;
import a.f_2;

import android.content.Context;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that coordinates the server fetch and the local reload, reporting to a refresh
 * listener and a load listener.
 */
public class PluginRefreshController {

    private static PluginRefreshController instance;
    private List<f_2> subscriptions = new ArrayList<>();
    private PluginContracts.PluginDataSource pluginStore;
    private PluginContracts.PluginRefreshListener refreshListener;
    private PluginContracts.PluginLoadListener loadListener;


    private PluginRefreshController(Context context) {
        pluginStore = PluginDataSourceImpl.getInstance(context);
    }

    /**
     * Unlike the data source, creation is not synchronized, so call this from one thread.
     */
    public static PluginRefreshController getInstance(Context context) {
        if (instance == null) {
            instance = new PluginRefreshController(context);
        }
        return instance;
    }


    public void setLoadListener(PluginContracts.PluginLoadListener listener) {
        loadListener = listener;
    }

    public void setRefreshListener(PluginContracts.PluginRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isPluginListEmpty() {
        return pluginStore.getAllPluginItems().isEmpty();
    }

    /**
     * This fetches from the server and stores the results, but delivers no items, only the finish
     * callbacks. Both listeners must be set beforehand because they are called without null
     * checks.
     */
    public void loadLocalPlugins() {
        if (pluginStore != null) {
            pluginStore.fetchRemotePlugins()
                .b(a.g.a_2.c())
                .a(a.a.b.a_2.a())
                .b(new f_2<List<PluginItem>>() {
                    @Override
                    public void e_() {
                        b();
                        refreshListener.onRefreshFinished();
                        loadListener.onLoadFinished();
                    }

                    @Override
                    public void a(Throwable e) {
                        b();
                        refreshListener.onRefreshFinished();
                        loadListener.onLoadFinished();
                    }

                    @Override
                    public void a(final List<PluginItem> pluginItems) {

                    }
                });
        }
    }

    public void refreshPlugins() {
        // Returns silently unless both listeners are set, since every callback below uses both.
        if (refreshListener == null || loadListener == null) {
            return;
        }
        // The flag is cleared before reloading, so hasNewPlugins reports only a later fetch.
        pluginStore.resetNewPluginFlag();
        f_2<Boolean> subscriber = new f_2<Boolean>() {
            @Override
            public void e_() {
                refreshListener.onRefreshFinished();
                loadListener.onLoadFinished();
            }

            @Override
            public void a(Throwable e) {
                refreshListener.onRefreshFinished();
                loadListener.onLoadFinished();
            }

            @Override
            public void a(Boolean aBoolean) {
                // Uninstalled plugins go to the refresh listener and installed ones to the load
                // listener. Each finish callback follows its own data.
                refreshListener.onPluginsRefreshed(pluginStore.getUninstalledPlugins());
                refreshListener.onRefreshFinished();
                loadListener.onPluginsLoaded(pluginStore.getInstalledPlugins());
                loadListener.onLoadFinished();
            }
        };

        // Kept so release can cancel it. Entries are removed only in release, so the list grows by
        // one per call until then.
        subscriptions.add(subscriber);

        pluginStore.loadAllPluginsAsync()
                .b(300, TimeUnit.MILLISECONDS)
                .c(new e<List<PluginItem>, Boolean>() {
                    @Override
                    public Boolean a(List<PluginItem> pluginItems) {
                        pluginStore.classifyPlugins(pluginItems);
                        return true;
                    }
                })
                .a(a.a.b.a_2.a())
                .b(subscriber);
    }

    public void release() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (f_2 subscription : subscriptions) {
                subscription.b();
            }
            subscriptions.clear();
        }
        // Clearing the instance makes the next getInstance build a fresh controller with no
        // listeners.
        instance = null;
    }

}
