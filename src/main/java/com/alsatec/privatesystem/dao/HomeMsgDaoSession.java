/*
 * Holds one cloned config and one DAO per entity type for a single session, built from the config
 * map of HomeMsgDaoMaster. Cloning before initIdentityScope gives each session its own identity
 * cache, so objects loaded in one session are not shared with another; the two getters hand out
 * the DAOs created here.
 */
package com.alsatec.privatesystem.dao;

import com.alsatec.privatesystem.bean.homemsg.HomeMsgItem;
import com.alsatec.privatesystem.bean.homemsg.HomeMsgLevel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class HomeMsgDaoSession extends AbstractDaoSession {

    private final DaoConfig homeMsgItemConfig;
    private final DaoConfig homeMsgLevelConfig;
    private final HomeMsgItemDao homeMsgItemDao;
    private final HomeMsgLevelDao homeMsgLevelDao;

    public HomeMsgDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone matters: calling initIdentityScope on the master's shared config would make
        // every session share one cache. If a DAO class is missing from the map, get returns null
        // and this line throws.
        homeMsgItemConfig = daoConfigMap.get(HomeMsgItemDao.class).clone();
        homeMsgItemConfig.initIdentityScope(type);

        homeMsgLevelConfig = daoConfigMap.get(HomeMsgLevelDao.class).clone();
        homeMsgLevelConfig.initIdentityScope(type);

        homeMsgItemDao = new HomeMsgItemDao(homeMsgItemConfig, this);
        homeMsgLevelDao = new HomeMsgLevelDao(homeMsgLevelConfig, this);

        registerDao(HomeMsgItem.class, homeMsgItemDao);
        registerDao(HomeMsgLevel.class, homeMsgLevelDao);
    }

    public HomeMsgItemDao getHomeMsgItemDao() {
        return homeMsgItemDao;
    }

    public HomeMsgLevelDao getHomeMsgLevelDao() {
        return homeMsgLevelDao;
    }

}
