/*
 * Drives an older list screen. loadPlugins subscribes to the full plugin table and lets the data
 * source split the rows, then hands the installed and uninstalled lists to the view on the main
 * thread. The subscription stays open across table changes until release is called.
 */
package com.alsatec.privatesystem.plugin.manager;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import java.util.List;

@Deprecated
public class PluginListPresenter {
    private PluginContracts.PluginListView view;

    private PluginContracts.PluginDataSource pluginStore;
    private Subscription subscription;

    public PluginListPresenter(PluginContracts.PluginDataSource pluginStore, PluginContracts.PluginListView view) {
        this.pluginStore = pluginStore;
        this.view = view;
    }


    public void loadPlugins() {
        // The split runs on the thread that delivers the query result. Only the view calls move to
        // the main thread, and they read the lists from the data source after the split.
        subscription = pluginStore.loadAllPluginsAsync()
                .map(new Func1<List<PluginItem>, Boolean>() {
                    @Override
                    public Boolean call(List<PluginItem> pluginItems) {
                        pluginStore.classifyPlugins(pluginItems);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        view.showInstalledPlugins(pluginStore.getInstalledPlugins());
                        view.showUninstalledPlugins(pluginStore.getUninstalledPlugins());
                        // Loading is hidden after each emission, since the query stream does not
                        // complete by itself.
                        view.hideLoading();
                    }
                });
    }

    public void showLoading() {
        view.showLoading();
    }

    /**
     * Cancels a load still pending, so the view gets no calls once it is gone.
     */
    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
