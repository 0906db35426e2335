/*
 * Sets up the home-message database at schema version 3. createAllTables builds the item table and
 * the level table, and HomeMsgOpenHelper runs it on a new file while leaving onUpgrade to a
 * subclass such as HomeMsgDbUpgrader. The master registers both DAO classes so each session built
 * from it can clone their configs. Callers open the file through a helper subclass, wrap the
 * database in a master, then call newSession or createSession to reach the DAOs.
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
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class HomeMsgDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; when the stored version is below this number, the helper calls
     * the subclass's onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        HomeMsgItemDao.createTable(db, ifNotExists);
        HomeMsgLevelDao.createTable(db, ifNotExists);
    }
    
    public static abstract class HomeMsgOpenHelper extends DatabaseOpenHelper {
        public HomeMsgOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a plain CREATE TABLE, which works because onCreate runs only for a newly
            // created database that has no tables yet.
            createAllTables(db, false);
        }
    }

    public HomeMsgDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HomeMsgItemDao.class);
        registerDaoClass(HomeMsgLevelDao.class);
    }

    @Override
    public HomeMsgDaoSession newSession() {
        return createSession();
    }

    @Override
    public HomeMsgDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    public HomeMsgDaoSession createSession() {
        return new HomeMsgDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public HomeMsgDaoSession createSession(IdentityScopeType type) {
        return new HomeMsgDaoSession(db, type, daoConfigMap);
    }
    
}
