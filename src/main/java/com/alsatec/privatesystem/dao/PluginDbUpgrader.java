/*
 * Upgrades an existing plugin database to schema version 8 inside one transaction. onUpgrade runs
 * the version steps in order, and each step bumps oldVersion so the next one also fires: a file at
 * version 5 goes through 6, 7 and 8 in a single call. Every step renames PLUGIN_ITEM to
 * PLUGIN_ITEM_temp, recreates the table with PluginItemDao.createTable, copies the listed columns
 * across and drops the temp table. Any failure is logged, undoes the whole chain and reaches the
 * caller.
 */
package com.alsatec.privatesystem.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

import org.greenrobot.greendao.database.Database;

public class PluginDbUpgrader extends PluginDaoMaster.PluginOpenHelper {
    public PluginDbUpgrader(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
                /*
                 Upgrade to version 6
                 */
            if (5 == oldVersion) {
                migrateToVersion6(db);
                oldVersion = 6;
            }
                /*
                 Upgrade to version 7
                 */
            if (6 == oldVersion) {
                migrateToVersion7(db);
                oldVersion = 7;
            }

            if (7 == oldVersion) {
                migrateToVersion8(db);
                oldVersion = 8;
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

    /**
     * Recreates the table, copying the old BIG_ICON_PATH column into POSTER_PATH.
     */
    private void migrateToVersion6(Database db) {
        // With TABLENAME set to PLUGIN_ITEM this is PLUGIN_ITEM_temp. Every step reuses the same
        // name, so one step must drop it before the next step's rename runs, or that ALTER TABLE
        // fails on an existing table.
        final String temp = PluginItemDao.TABLENAME + "_temp";

        //rename the old table to tempTable
        String sql = "ALTER TABLE " + PluginItemDao.TABLENAME + " RENAME TO " + temp;
        // Renaming keeps the rows and frees the table name for createTable. createTable uses IF
        // NOT EXISTS, so without the rename the old layout would stay in place.
        db.execSQL(sql);
        //create the new table
        PluginItemDao.createTable(db, true);

        //copy data from old table to new table
        String insertColumnsOld = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                PluginItemDao.Properties.Title.columnName,
                PluginItemDao.Properties.Describe.columnName,
                PluginItemDao.Properties.IconPath.columnName,
                "BIG_ICON_PATH",
                PluginItemDao.Properties.Version.columnName,
                PluginItemDao.Properties.PackageName.columnName,
                PluginItemDao.Properties.LauncherActivity.columnName,
                PluginItemDao.Properties.PluginType.columnName,
                PluginItemDao.Properties.Actions.columnName,
                PluginItemDao.Properties.JsonToView.columnName
        );

        // The two lists are matched by position: the fourth old column, BIG_ICON_PATH, fills the
        // fourth new column, POSTER_PATH, and the other nine columns map to themselves.
        String insertColumnsNew = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                PluginItemDao.Properties.Title.columnName,
                PluginItemDao.Properties.Describe.columnName,
                PluginItemDao.Properties.IconPath.columnName,
                PluginItemDao.Properties.PosterPath.columnName,
                PluginItemDao.Properties.Version.columnName,
                PluginItemDao.Properties.PackageName.columnName,
                PluginItemDao.Properties.LauncherActivity.columnName,
                PluginItemDao.Properties.PluginType.columnName,
                PluginItemDao.Properties.Actions.columnName,
                PluginItemDao.Properties.JsonToView.columnName
        );
        // Columns outside the list start as NULL, including LOCAL_VERSION, INSTALL_STATE,
        // DOWNLOAD_TYPE and DOWNLOAD_URL. _id also gets fresh AUTOINCREMENT values, so row ids can
        // differ from the old ones.
        sql = "INSERT INTO " + PluginItemDao.TABLENAME + " (" + insertColumnsNew + ") "
                + " SELECT " + insertColumnsOld
                + " FROM " + temp;
        db.execSQL(sql);
        //delete the old temp table
        db.execSQL("DROP TABLE IF EXISTS " + temp);
    }

    /**
     * Rebuilds PLUGIN_ITEM with the current layout from PluginItemDao.createTable and keeps only
     * the ten shared columns. One list serves both INSERT and SELECT because the names are the
     * same in the old and new tables.
     */
    private void migrateToVersion7(Database db) {
        final String temp = PluginItemDao.TABLENAME + "_temp";
        String sql = "ALTER TABLE " + PluginItemDao.TABLENAME + " RENAME TO " + temp;
        db.execSQL(sql);
        //create the new table
        PluginItemDao.createTable(db, true);

        //copy data from old table to new table
        String commonColumns = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                PluginItemDao.Properties.Title.columnName,
                PluginItemDao.Properties.Describe.columnName,
                PluginItemDao.Properties.IconPath.columnName,
                PluginItemDao.Properties.PosterPath.columnName,
                PluginItemDao.Properties.Version.columnName,
                PluginItemDao.Properties.PackageName.columnName,
                PluginItemDao.Properties.LauncherActivity.columnName,
                PluginItemDao.Properties.PluginType.columnName,
                PluginItemDao.Properties.Actions.columnName,
                PluginItemDao.Properties.JsonToView.columnName);

        sql = "INSERT INTO " + PluginItemDao.TABLENAME + " (" + commonColumns + ") "
                + " SELECT " + commonColumns
                + " FROM " + temp;
        db.execSQL(sql);
        //delete the old temp table
        db.execSQL("DROP TABLE IF EXISTS " + temp);
    }

    /**
     * Same rebuild as migrateToVersion7 with the same ten columns. Values the old table holds in
     * other columns, such as LOCAL_VERSION or INSTALL_STATE, are not carried into the new table.
     */
    private void migrateToVersion8(Database db) {
        final String temp = PluginItemDao.TABLENAME + "_temp";
        String sql = "ALTER TABLE " + PluginItemDao.TABLENAME + " RENAME TO " + temp;
        db.execSQL(sql);
        //create the new table
        PluginItemDao.createTable(db, true);

        //copy data from old table to new table
        String commonColumns = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                PluginItemDao.Properties.Title.columnName,
                PluginItemDao.Properties.Describe.columnName,
                PluginItemDao.Properties.IconPath.columnName,
                PluginItemDao.Properties.PosterPath.columnName,
                PluginItemDao.Properties.Version.columnName,
                PluginItemDao.Properties.PackageName.columnName,
                PluginItemDao.Properties.LauncherActivity.columnName,
                PluginItemDao.Properties.PluginType.columnName,
                PluginItemDao.Properties.Actions.columnName,
                PluginItemDao.Properties.JsonToView.columnName);

        sql = "INSERT INTO " + PluginItemDao.TABLENAME + " (" + commonColumns + ") "
                + " SELECT " + commonColumns
                + " FROM " + temp;
        db.execSQL(sql);
        //delete the old temp table
        db.execSQL("DROP TABLE IF EXISTS " + temp);
    }
}
