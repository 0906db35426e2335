/*
 * Connects the home view to its data source. loadData shows plugins either at once from a
 * synchronous list or after an asynchronous load. loadHomeMsg passes the latest msg to the view
 * after a short delay. Asynchronous results arrive on the Android main thread, and plugin
 * subscribers are collected so onStop can unsubscribe them. After a synchronous show,
 * refreshPlugins fetches remote updates and then calls loadPlugins, so the view is refreshed a
 * second time with the reloaded list.
 */
package com.alsatec.privatesystem.home;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home Page Presenter.
 */
public class HomePresenter {
    HomeContract.HomeView view;
    HomeContract.HomeDataSource dataSource;
    /**
     * onStop unsubscribes each entry. Only loadPlugins and refreshPlugins add entries; loadHomeMsg
     * does not.
     */
    private List<Subscriber> subscriptions = new ArrayList<>();

    public HomePresenter(HomeContract.HomeView view, HomeContract.HomeDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    public void onStart() {
    }

    public void onStop() {
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        for (Subscriber subscription : subscriptions) {
            subscription.unsubscribe();
        }
        // Cleared so a later onStop does not unsubscribe old entries again.
        subscriptions.clear();
    }

    /**
     * Attempt load the plugins.
     */
    public void loadData() {
        // An inactive view takes only the asynchronous path. An active view gets the synchronous
        // list now and a remote refresh afterwards.
        if (!view.isViewActive()) {
            loadPlugins();
        } else {
            // The repository work runs on the calling thread, and the extra entry is appended
            // directly to the returned list.
            List<PluginItem> plugins = dataSource.getPluginItems();

            if (dataSource.shouldShowExtraItem()) {
                // The synthetic extra entry has plugin type -1 and install state 1 if
                // hasNewPlugins, else 0. It must match the one built in loadPlugins.
                PluginItem extraItem = new PluginItem();
                extraItem.setPluginType(-1);
                extraItem.setInstallState(0);
                if (dataSource.hasNewPlugins()) {
                    extraItem.setInstallState(1);
                }
                plugins.add(extraItem);
            }
            view.showPlugins(plugins);
            view.refreshView();
            // Started after the view has been updated, so the list on screen does not wait for the
            // remote fetch.
            refreshPlugins();
        }
    }

    /**
     * Attempt load HomeMsg.
     */
    public void loadHomeMsg() {
        Subscriber<HomeMsg> subscriber = new Subscriber<HomeMsg>() {
            @Override
            public void onCompleted() {
                // Releases this subscriber after its single value has been delivered.
                unsubscribe();
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(HomeMsg msgData) {
                view.showHomeMsg(msgData);
            }
        };
        // The 200 ms delay runs on RxJava's default delay scheduler, and observeOn then returns
        // onNext to the main thread for the view call.
        dataSource.observeHomeMsg().delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void loadPlugins() {
        Subscriber<List<PluginItem>> subscriber = new Subscriber<List<PluginItem>>() {
            @Override
            public void onCompleted() {
                view.refreshView();
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed load also ends in a refresh, so the view is redrawn either way.
                view.refreshView();
            }

            @Override
            public void onNext(List<PluginItem> plugins) {
                view.showPlugins(plugins);
                view.refreshView();
            }
        };
        // Added before subscribing. Every call adds a new entry, and all entries are kept until
        // onStop.
        subscriptions.add(subscriber);
        // The map runs after the 300 ms delay, off the main thread. It builds a new list, so the
        // source list is not modified, and a null source yields an empty list with no extra entry.
        dataSource.observePlugins().delay(300, TimeUnit.MILLISECONDS).map(new Func1<List<PluginItem>, List<PluginItem>>() {
            @Override
            public List<PluginItem> call(List<PluginItem> plugins) {
                List<PluginItem> out = new ArrayList<>();
                if (null != plugins) {
                    out.addAll(plugins);
                }
                if (null != plugins && dataSource.shouldShowExtraItem()) {
                    PluginItem extraItem = new PluginItem();
                    extraItem.setPluginType(-1);
                    extraItem.setInstallState(0);
                    if (dataSource.hasNewPlugins()) {
                        extraItem.setInstallState(1);
                    }
                    out.add(extraItem);
                }
                return out;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void refreshPlugins() {
        Subscriber<List<PluginItem>> subscriber = new Subscriber<List<PluginItem>>() {
            @Override
            public void onCompleted() {
                // Completion and failure both reload the installed list, so the view is updated
                // whether or not the remote fetch succeeded.
                loadPlugins();
            }

            @Override
            public void onError(Throwable throwable) {
                loadPlugins();
            }

            @Override
            public void onNext(List<PluginItem> plugins) {
            }
        };

        subscriptions.add(subscriber);

        // subscribeOn moves the fetch subscription to the io scheduler. The delay then holds items
        // and completion for 200 ms before the main-thread callbacks.
        dataSource.observePluginUpdates().delay(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
