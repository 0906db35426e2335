package com.alsatec.privatesystem.home;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.List;

/**
 * MVP Interfaces of Home Page
 */
public class HomeContract {
    /**
     * Implemented by the home page and called by HomePresenter to show msgs and plugins.
     */
    public interface HomeView {
        /**
         * update msg layout/items
         *
         * @param homeMsgItem the home msg
         */
        void showHomeMsg(HomeMsg homeMsgItem);

        /**
         * update plugin layout/items
         *
         * @param plugins List<PluginItem>
         */
        void showPlugins(List<PluginItem> plugins);

        /**
         * notify view to refresh
         */
        void refreshView();

        /**
         * check if the view is valid.
         *
         * @return true if the view is active,otherwise false
         */
        boolean isViewActive();
    }

    /**
     * Source of plugin lists and the latest home msg. shouldShowExtraItem decides whether the
     * presenter appends a synthetic extra entry, hasNewPlugins whether it carries the new-plugins tip.
     */
    public interface HomeDataSource {
        rx.Observable<HomeMsg> observeHomeMsg();

        List<PluginItem> getPluginItems();

        rx.Observable<List<PluginItem>> observePlugins();

        rx.Observable<List<PluginItem>> observePluginUpdates();

        boolean shouldShowExtraItem();

        boolean hasNewPlugins();
    }
}
