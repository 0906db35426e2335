/*
 * Adapts a plugin repository and the home msg factory to the home data source contract used by the
 * presenter. One process-wide instance is built lazily from a Context. It keeps only the
 * application context and looks up the repository once. Plugin calls are passed straight to the
 * repository, while observeHomeMsg wraps a one-shot read of the latest msg item in an Observable.
 */
package com.alsatec.privatesystem.home;

import rx.Observable;
import rx.Subscriber;

import android.content.Context;

import com.alsatec.privatesystem.bean.homemsg.HomeMsgItem;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.home.msg.HomeMsgFactory;
import com.alsatec.privatesystem.plugin.manager.PluginContracts;
import com.alsatec.privatesystem.plugin.manager.PluginDataSourceImpl;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.List;

public class HomeDataProvider implements HomeContract.HomeDataSource {
    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static HomeDataProvider instance;
    private PluginContracts.PluginDataSource pluginRepository;
    /**
     * The application context, so that no Activity is held.
     */
    private Context context;

    private HomeDataProvider(Context context) {
        this.context = context.getApplicationContext();
        pluginRepository = PluginDataSourceImpl.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one provider. Later calls ignore
     * their Context argument and return the first instance.
     */
    public static synchronized HomeDataProvider getInstance(Context context) {
        if (null == instance) {
            instance = new HomeDataProvider(context);
        }
        return instance;
    }

    @Override
    public Observable<HomeMsg> observeHomeMsg() {
        // The raw OnSubscribe casts its argument to Subscriber. The lookup runs again, on
        // whichever thread subscribes, each time a subscriber attaches.
        return Observable.create(new Observable.OnSubscribe() {


            @Override
            public void call(Object o) {
                emitHomeMsg((Subscriber) o);
            }

            public void emitHomeMsg(Subscriber<? super HomeMsg> subscriber) {
                // Each call passes on exactly one value, which is null when there is no latest msg
                // item, and then calls onCompleted in both cases. Receivers must accept a null msg.
                HomeMsgItem msgItem = HomeMsgFactory.getInstance(context).getLatestMsgItem();
                if (null != msgItem) {
                    // The stored item's msg type picks a handler, and that handler builds the
                    // HomeMsg that is passed on.
                    subscriber.onNext(HomeMsgFactory.getMsgHandler(msgItem.getMsgType()).createHomeMsg());
                }  else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public List<PluginItem> getPluginItems() {
        // Refreshes the states of the full list and classifies it, in that order, then returns the
        // repository's installed list rather than allPlugins itself.
        List<PluginItem> allPlugins = pluginRepository.getAllPluginItems();
        pluginRepository.refreshPluginStates(allPlugins);
        pluginRepository.classifyPlugins(allPlugins);
        return pluginRepository.getInstalledPlugins();
    }

    @Override
    public Observable<List<PluginItem>> observePlugins() {
        return pluginRepository.loadInstalledPluginsAsync();
    }

    @Override
    public Observable<List<PluginItem>> observePluginUpdates() {
        return pluginRepository.fetchRemotePlugins();
    }

    @Override
    public boolean shouldShowExtraItem() {
        // The presenter uses this to decide whether to append its synthetic extra entry.
        return pluginRepository.hasUninstalledPlugins();
    }

    @Override
    public boolean hasNewPlugins() {
        return pluginRepository.hasNewPlugins();
    }

}
