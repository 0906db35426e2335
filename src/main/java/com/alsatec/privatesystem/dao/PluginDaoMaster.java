/*
 * Sets up the plugin database at schema version 8 with the single table PLUGIN_ITEM.
 * PluginOpenHelper creates that table on a new file and leaves onUpgrade to its subclass
 * PluginDbUpgrader. The master registers PluginItemDao, and newSession or createSession build
 * PluginDaoSession objects that share its database and clone its config.
 */
package com.alsatec.privatesystem.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
 */
public class PluginDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number sends an existing file through PluginDbUpgrader.onUpgrade on its next
     * open, so a matching step has to be added there at the same time.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PluginItemDao.createTable(db, ifNotExists);
    }
    
    public static abstract class PluginOpenHelper extends DatabaseOpenHelper {
        public PluginOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Registering builds the config map that every session clones.
     */
    public PluginDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PluginItemDao.class);
    }

    @Override
    public PluginDaoSession newSession() {
        return createSession();
    }

    @Override
    public PluginDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    public PluginDaoSession createSession() {
        // The no-argument form uses a per-session identity scope, so repeated loads of the same
        // row within one session return the same object.
        return new PluginDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public PluginDaoSession createSession(IdentityScopeType type) {
        return new PluginDaoSession(db, type, daoConfigMap);
    }
}
