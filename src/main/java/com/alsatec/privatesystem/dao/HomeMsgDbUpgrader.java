package com.alsatec.privatesystem.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class HomeMsgDbUpgrader extends HomeMsgDaoMaster.HomeMsgOpenHelper {
    public HomeMsgDbUpgrader(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // Each step sets oldVersion so the next one runs. From version 1 the item table is
            // rebuilt, discarding its rows, and the level table is created and then rebuilt by
            // step 2.
            if (1 == oldVersion) {
                HomeMsgItemDao.dropTable(db, true);
                HomeMsgItemDao.createTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
                oldVersion = 2;
            }
            if (2 == oldVersion) {
                HomeMsgLevelDao.dropTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
                oldVersion = 3;
            }
            // Any exception is logged and skips this call, so endTransaction rolls back the steps
            // made here; it is then thrown on, so the open fails rather than going on with the
            // old schema.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("wxy", e.getLocalizedMessage());
            throw e;
        } catch (Exception e) {
            Log.d("wxy", e.getLocalizedMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
