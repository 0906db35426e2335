/*
 * Coordinates plugin list updates for screens that register a load listener and a refresh
 * listener. fetchRemotePlugins pulls the server list on the io scheduler, and the data source
 * writes it into the table. refreshPlugins subscribes to the table, splits it, and on the main
 * thread sends installed plugins to the load listener and uninstalled ones to the refresh
 * listener. The single instance shares the PluginDataSourceImpl singleton, and release cancels
 * every refresh subscription and drops the instance.
 */
package com.alsatec.privatesystem.plugin.manager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import android.content.Context;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PluginRefreshController {

    private static PluginRefreshController instance;
    /**
     * Holds every refresh subscriber so release can stop them; each refreshPlugins call adds one.
     */
    private List<Subscriber> subscriptions = new ArrayList<>();
    private PluginContracts.PluginDataSource pluginStore;
    private PluginContracts.PluginRefreshListener refreshListener;
    private PluginContracts.PluginLoadListener loadListener;


    private PluginRefreshController(Context context) {
        pluginStore = PluginDataSourceImpl.getInstance(context);
    }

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
     * Both listeners must be set before this runs, since both completion paths call them without a
     * check. onNext ignores the list because the data source has already stored it.
     */
    public void fetchRemotePlugins() {
        if (pluginStore != null) {
            pluginStore.fetchRemotePlugins()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PluginItem>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                        refreshListener.onRefreshFinished();
                        loadListener.onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        refreshListener.onRefreshFinished();
                        loadListener.onLoadFinished();
                    }

                    @Override
                    public void onNext(final List<PluginItem> pluginItems) {

                    }
                });
        }
    }

    public void refreshPlugins() {
        // Returns without subscribing until both listeners are set, because every callback below
        // uses both.
        if (refreshListener == null || loadListener == null) {
            return;
        }
        pluginStore.resetNewPluginFlag();
        Subscriber<Boolean> subscriber = new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                refreshListener.onRefreshFinished();
                loadListener.onLoadFinished();
            }

            @Override
            public void onError(Throwable e) {
                refreshListener.onRefreshFinished();
                loadListener.onLoadFinished();
            }

            // Called once per table emission, so a later write to the table, such as one from
            // fetchRemotePlugins, repeats both listener updates.
            @Override
            public void onNext(Boolean aBoolean) {
                refreshListener.onPluginsRefreshed(pluginStore.getUninstalledPlugins());
                refreshListener.onRefreshFinished();
                loadListener.onPluginsLoaded(pluginStore.getInstalledPlugins());
                loadListener.onLoadFinished();
            }
        };

        subscriptions.add(subscriber);

        // delay waits 300 ms and moves the emission to RxJava's computation scheduler, so
        // classifyPlugins runs there before observeOn switches back to the main thread.
        pluginStore.loadAllPluginsAsync()
                .delay(300, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PluginItem>, Boolean>() {
                    @Override
                    public Boolean call(List<PluginItem> pluginItems) {
                        pluginStore.classifyPlugins(pluginItems);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void release() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscriber subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
        }
        // Clearing the instance makes the next getInstance build a new controller with no
        // listeners.
        instance = null;
    }

}
