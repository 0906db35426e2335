/*
 * Checks that PluginDbUpgrader carries a PLUGIN_ITEM table left at database version 7 up to
 * PluginDaoMaster.SCHEMA_VERSION. Each test writes the version 7 file by hand with plain
 * SQLiteDatabase calls and closes it. It then opens the same path through the upgrader, whose
 * getReadableDatabase sees the stored version and runs the upgrade. The first test checks that the
 * existing row survives and that the new columns exist; the second checks that a step which cannot
 * copy its columns makes the open throw.
 */
package com.alsatec.privatesystem.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * plugin_manager.db kept by an older version is carried up to schema 8 with its plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDbUpgraderTest {

    @Test
    public void version7TableIsRebuiltWithItsRowsAndTheNewColumns() {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "plugin_manager.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 7 layout, with JSON_TO_VIEW but without INSTALL_STATE or DOWNLOAD_URL; the
        // query below names those two columns, so it would throw if the upgrade had not added
        // them.
        old.execSQL("CREATE TABLE PLUGIN_ITEM (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT NOT NULL, DESCRIBE TEXT,"
                + " ICON_PATH TEXT, POSTER_PATH TEXT, PACKAGE_NAME TEXT NOT NULL, LAUNCHER_ACTIVITY TEXT NOT NULL,"
                + " ACTIONS TEXT, PLUGIN_TYPE INTEGER, VERSION INTEGER, JSON_TO_VIEW TEXT)");
        // Only some columns are filled, so the copy must carry a row whose DESCRIBE, ICON_PATH and
        // other columns are null.
        old.execSQL("INSERT INTO PLUGIN_ITEM (TITLE, PACKAGE_NAME, LAUNCHER_ACTIVITY, ACTIONS, PLUGIN_TYPE, VERSION)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"Cleaner", "com.example.plugin.cleaner",
                "com.example.plugin.cleaner.MainActivity", "action.intent.CLEAN", 1, 3});
        // setVersion writes the file's user_version, and close releases the file so the upgrader
        // opens it afresh and finds 7 rather than its own schema version.
        old.setVersion(7);
        old.close();

        SQLiteDatabase db = new PluginDbUpgrader(app, file.getPath(), null).getReadableDatabase();
        assertEquals(PluginDaoMaster.SCHEMA_VERSION, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT TITLE, PACKAGE_NAME, VERSION, INSTALL_STATE, DOWNLOAD_URL FROM PLUGIN_ITEM", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Cleaner", cursor.getString(0));
        assertEquals("com.example.plugin.cleaner", cursor.getString(1));
        // VERSION 3 comes from the old row, which shows the copy kept the values and not just the
        // row count.
        assertEquals(3, cursor.getInt(2));
        // Columns added by the upgrade are null on copied rows, since the old table had no values
        // for them.
        assertTrue(cursor.isNull(3) && cursor.isNull(4));
        cursor.close();
    }

    @Test
    public void aFailedStepFailsTheOpenInsteadOfLeavingTheOldTable() {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "plugin_manager.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE PLUGIN_ITEM (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT NOT NULL,"
                + " PACKAGE_NAME TEXT NOT NULL, LAUNCHER_ACTIVITY TEXT NOT NULL)"); // without the other copied columns
        old.setVersion(7);
        old.close();

        try {
            // The step that copies from this narrower table must throw, and the exception must
            // leave getReadableDatabase; if the upgrader caught it and went on, the open would
            // return and fail() would run.
            new PluginDbUpgrader(app, file.getPath(), null).getReadableDatabase();
            fail("opened at version 7 with the old table");
        } catch (SQLiteException expected) {
            // the step's error reaches the open
        }
    }
}
