/*
 * Keeps home messages in a greenDAO session on home_msg.db and chooses which one the home list
 * shows. It also hands out the MsgHandler for a message type or the HomeItemFactory for a view
 * type. A message is added in state 0 with its type's level and is read back by getLatestMsgItem.
 * A click or dismiss through handleMsgClick or handleMsgDismiss then moves it out of state 0. A
 * single instance, bound to the application context, owns the session.
 */
package com.alsatec.privatesystem.home.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.plugin.notes.view.PluginNotesViewFactory;
import com.alsatec.privacyfile.view.PluginFileLayoutFactory;
import com.alsatec.privatesystem.applock.AppLockLayoutFactory;
import com.alsatec.privatesystem.bean.homemsg.HomeMsgItem;
import com.alsatec.privatesystem.bean.homemsg.HomeMsgLevel;
import com.alsatec.privatesystem.dao.HomeMsgDaoMaster;
import com.alsatec.privatesystem.dao.HomeMsgDaoSession;
import com.alsatec.privatesystem.dao.HomeMsgDbUpgrader;
import com.alsatec.privatesystem.dao.HomeMsgItemDao;
import com.alsatec.privatesystem.dao.HomeMsgLevelDao;
import com.alsatec.privatesystem.media.MediaHomeItemFactory;
import com.alsatec.privatesystem.plugin.PluginItemViewFactory;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.msg.HomeMsg;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Home messages (kept in home_msg.db) and the factories of the home list's views.
 */
public class HomeMsgFactory {
    /**
     * The rate-the-app message, added by RateAppHelper.
     */
    public static final int MSG_TYPE_RATE = 1;

    /**
     * Replaced whenever a different application context is passed in.
     */
    private static HomeMsgFactory instance;
    private Context context;
    private HomeMsgDaoSession daoSession;

    /**
     * Makes a message of one type: the HomeMsg the list holds, and its view.
     */
    public interface MsgHandler {
        HomeMsg createHomeMsg();

        View createView(Context context, ViewGroup parent);

        void onMsgClick(Context context, HomeMsg homeMsg);
    }

    private HomeMsgFactory(Context context) {
        this.context = context;
        HomeMsgDbUpgrader helper = new HomeMsgDbUpgrader(context, "home_msg.db", null);
        // The database opens in the constructor, so the first getInstance call does disk work on
        // the calling thread.
        daoSession = new HomeMsgDaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized HomeMsgFactory getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Holding the application context keeps the session from holding an activity; synchronized
        // so that two threads cannot build two sessions.
        if (instance == null || instance.context != appContext) {
            instance = new HomeMsgFactory(appContext);
        }
        return instance;
    }

    /**
     * Asks the home list to load the latest message again.
     */
    public static void update(Context context) {
        ProgressEvent event = new ProgressEvent();
        event.type = "update_home_msg";
        // Only posts an event; nothing is read from or written to the database here.
        EventBus.getDefault().post(event);
    }

    /**
     * Keeps a new waiting message of this type, with the type's level.
     */
    public void addMsg(int msgType, int level) {
        HomeMsgLevelDao levelDao = daoSession.getHomeMsgLevelDao();
        List<HomeMsgLevel> levels = levelDao.queryBuilder().where(HomeMsgLevelDao.Properties.MsgType.eq(msgType)).list();
        // The first message of a type fixes its level, so a later call with another level for the
        // same type keeps the stored one.
        if (levels.isEmpty()) {
            levelDao.insert(new HomeMsgLevel(null, msgType, level));
        }
        // Every call adds a new row, so one type can have several waiting messages; setState later
        // moves all of them at once.
        daoSession.getHomeMsgItemDao().insert(new HomeMsgItem(null, msgType, System.currentTimeMillis(), 0));
    }

    /**
     * The waiting message of the highest level, the newest one among equals; null when none waits.
     */
    public HomeMsgItem getLatestMsgItem() {
        List<HomeMsgItem> items = daoSession.getHomeMsgItemDao().queryBuilder()
                .where(HomeMsgItemDao.Properties.State.eq(0))
                .orderDesc(HomeMsgItemDao.Properties.Time).list();
        HomeMsgItem latest = null;
        int latestLevel = Integer.MIN_VALUE;
        // Items come newest first and only a strictly higher level replaces the pick, so ties keep
        // the newest: levels 1 (newest), 3, 3 yield the first level-3 item.
        for (HomeMsgItem item : items) {
            // One level query runs per waiting item.
            int level = getLevel(item.getMsgType());
            if (latest == null || level > latestLevel) {
                latest = item;
                latestLevel = level;
            }
        }
        return latest;
    }

    private int getLevel(int msgType) {
        List<HomeMsgLevel> levels = daoSession.getHomeMsgLevelDao().queryBuilder()
                .where(HomeMsgLevelDao.Properties.MsgType.eq(msgType)).list();
        // A type without a level row counts as 0; if there are several rows, the first one
        // returned wins.
        return levels.isEmpty() ? 0 : levels.get(0).getLevel();
    }

    /**
     * Marks every waiting message of the type with the new state, so it is offered no more.
     */
    private void setState(int msgType, int state) {
        HomeMsgItemDao itemDao = daoSession.getHomeMsgItemDao();
        List<HomeMsgItem> items = itemDao.queryBuilder()
                .where(HomeMsgItemDao.Properties.MsgType.eq(msgType), HomeMsgItemDao.Properties.State.eq(0)).list();
        for (HomeMsgItem item : items) {
            item.setState(state);
        }
        // Writes all changed rows in one transaction; an empty list changes nothing.
        itemDao.updateInTx(items);
    }

    /**
     * Returns null for any type other than MSG_TYPE_RATE.
     */
    public static MsgHandler getMsgHandler(int msgType) {
        switch (msgType) {
            case MSG_TYPE_RATE:
                return new RateMsgHandler();
        }
        return null;
    }

    /**
     * The factory of each fixed home item and of the plugin items, by view type.
     */
    public static HomeItemFactory getItemHandler(int viewType) {
        // View types without a case, such as 1, 3 or 4, get null.
        switch (viewType) {
            case 2:
                return new AppLockLayoutFactory();
            case 5:
                return new MediaHomeItemFactory();
            case 6:
                return new PluginNotesViewFactory();
            case 7:
                return new PluginFileLayoutFactory();
            case 8:
                return new PluginItemViewFactory();
        }
        return null;
    }

    public static void handleMsgClick(Context context, HomeMsg homeMsg) {
        // The state is stored as clicked before the handler acts, so the message is not offered
        // again even if the handler's action throws.
        getInstance(context).setState(homeMsg.getType(), 1);
        getMsgHandler(homeMsg.getType()).onMsgClick(context, homeMsg);
    }

    public static void handleMsgDismiss(Context context, HomeMsg homeMsg) {
        // A dismiss only changes the state; no handler is called.
        getInstance(context).setState(homeMsg.getType(), 2);
    }
}
