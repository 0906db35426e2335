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
     * Source of plugin lists and the latest home msg. The two extra-item checks decide whether the
     * presenter appends a synthetic extra entry.
     */
    public interface HomeDataSource {
        a.b_2<HomeMsg> observeHomeMsg();

        List<PluginItem> getPluginItems();

        a.b_2<List<PluginItem>> observePlugins();

        a.b_2<List<PluginItem>> observePluginUpdates();

        boolean shouldShowExtraItem();

        boolean isExtraItemInstalled();
    }
}
