/*
 * Gives one session its own copy of the PluginItemDao config, with an identity scope of the
 * requested type. It registers the DAO for PluginItem so that the base session's generic methods
 * route that entity to it.
 */
package com.alsatec.privatesystem.dao;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class PluginDaoSession extends AbstractDaoSession {

    private final DaoConfig pluginItemConfig;

    private final PluginItemDao pluginItemDao;

    public PluginDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that this session's identity cache stays separate from the caches of other
        // sessions.
        pluginItemConfig = daoConfigMap.get(PluginItemDao.class).clone();
        pluginItemConfig.initIdentityScope(type);

        pluginItemDao = new PluginItemDao(pluginItemConfig, this);

        registerDao(PluginItem.class, pluginItemDao);
    }

}
