package com.alsatec.privatesystem.home;

import a.c.e;
import a.f_2;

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
     * onStop calls b() on each entry. Only loadPlugins and refreshPlugins add entries; loadHomeMsg
     * does not.
     */
    private List<f_2> subscriptions = new ArrayList<>();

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
        for (f_2 subscription : subscriptions) {
            subscription.b();
        }
        // Cleared so a later onStop does not repeat b() on old entries.
        subscriptions.clear();
    }

    /**
     * Attempt load the plugins.
     */
    public void loadData() {
        // An inactive view gets only the asynchronous load. An active one loads plugins
        // synchronously on the calling thread, shows them, and then starts refreshPlugins.
        if (!view.isViewActive()) {
            loadPlugins();
        } else {
            List<PluginItem> plugins = dataSource.getPluginItems();

            if (dataSource.shouldShowExtraItem()) {
                // The synthetic extra entry has plugin type -1 and install state 1 if
                // isExtraItemInstalled, else 0. It must match the one built in loadPlugins.
                PluginItem extraItem = new PluginItem();
                extraItem.setPluginType(-1);
                extraItem.setInstallState(0);
                if (dataSource.isExtraItemInstalled()) {
                    extraItem.setInstallState(1);
                }
                // getPluginItems must return a modifiable list, because the extra entry is added
                // to it.
                plugins.add(extraItem);
            }
            view.showPlugins(plugins);
            view.refreshView();
            refreshPlugins();
        }
    }

    /**
     * Attempt load HomeMsg.
     */
    public void loadHomeMsg() {
        f_2<HomeMsg> subscriber = new f_2<HomeMsg>() {
            @Override
            public void e_() {
                b();
            }

            @Override
            public void a(Throwable throwable) {
            }

            @Override
            public void a(HomeMsg msgData) {
                // With HomeDataProvider, msgData is null when no latest msg item exists.
                view.showHomeMsg(msgData);
            }
        };
        // This subscriber is not stored in subscriptions, so onStop never reaches it.
        dataSource.observeHomeMsg().b((long) 200, TimeUnit.MILLISECONDS).a(a.a.b.a_2.a()).b(subscriber);
    }

    private void loadPlugins() {
        f_2<List<PluginItem>> subscriber = new f_2<List<PluginItem>>() {
            @Override
            public void e_() {
                view.refreshView();
            }

            @Override
            public void a(Throwable throwable) {
                view.refreshView();
            }

            @Override
            public void a(List<PluginItem> plugins) {
                view.showPlugins(plugins);
                view.refreshView();
            }
        };
        subscriptions.add(subscriber);
        dataSource.observePlugins().b((long) 300, TimeUnit.MILLISECONDS).c(new e<List<PluginItem>, List<PluginItem>>() {
            @Override
            public List<PluginItem> a(List<PluginItem> plugins) {
                // The plugins are copied first, so the extra entry is added to a new list and the
                // received list is left unchanged.
                List<PluginItem> out = new ArrayList<>();
                out.addAll(plugins);
                if (null != plugins && dataSource.shouldShowExtraItem()) {
                    PluginItem extraItem = new PluginItem();
                    extraItem.setPluginType(-1);
                    extraItem.setInstallState(0);
                    if (dataSource.isExtraItemInstalled()) {
                        extraItem.setInstallState(1);
                    }
                    out.add(extraItem);
                }
                return out;
            }
        }).a(a.a.b.a_2.a()).b(subscriber);
    }

    private void refreshPlugins() {
        f_2<List<PluginItem>> subscriber = new f_2<List<PluginItem>>() {
            @Override
            public void e_() {
                // Installed plugins are reloaded once the remote fetch ends, whether or not it
                // fails. The fetched values themselves are ignored.
                loadPlugins();
            }

            @Override
            public void a(Throwable throwable) {
                loadPlugins();
            }

            @Override
            public void a(List<PluginItem> plugins) {
            }
        };

        subscriptions.add(subscriber);

        dataSource.observePluginUpdates().b((long) 200, TimeUnit.MILLISECONDS)
                .b(a.g.a_2.c())
                .a(a.a.b.a_2.a())
                .b(subscriber);

    }
}
