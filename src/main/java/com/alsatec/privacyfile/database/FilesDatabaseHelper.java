/*
 * Opens the files database through DatabasePathContext, so the file lives under the storage root,
 * and keeps its schema. onCreate makes the files table. Inside one transaction, onUpgrade moves a
 * version-1 database to version 2 by rebuilding the table with a storage_type column and copying
 * the rows across.
 */
package com.alsatec.privacyfile.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class FilesDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_FILENAME = "files.db";
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_TABLE_FILES = "files";
    private static final String DATABASE_TABLE_FILES_TEMP = "files_temp";
    /**
     * Created on first use and then shared by every caller; it keeps the context from the first
     * call.
     */
    private static FilesDatabaseHelper instance;


    public static FilesDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FilesDatabaseHelper(context);
        }
        return instance;
    }

    private FilesDatabaseHelper(Context context) {
        // Version 2 is the schema with storage_type; opening a version-1 file runs onUpgrade.
        super(new DatabasePathContext(context), DATABASE_FILENAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table " + DATABASE_TABLE_FILES
                        + "("
                        + "_id integer primary key autoincrement, "
                        + "source_path text not null, "
                        + "private_path text, "
                        + "title text, "
                        + "size long, "
                        + "date_modified text, "
                        + "mime_type text, "
                        + "storage_type integer"
                        + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("FilesDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        try {
            db.beginTransaction();

            // Only a version-1 database is migrated; for any other oldVersion the transaction
            // commits with no change.
            switch (oldVersion) {
                case 1:
                    migrateFromVersion1(db);
                    oldVersion = 2;
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Thrown on after the rollback, so the open fails rather than going on with the old
            // table.
            Log.d("FilesUpgrade",e.getLocalizedMessage());
            throw e;
        }catch (Exception e){
            Log.d("FilesUpgrade",e.getLocalizedMessage());
            throw e;
        }finally {
            // Runs on both success and failure: it commits if setTransactionSuccessful was
            // reached, and rolls back otherwise.
            db.endTransaction();
        }
    }

    // Recreates the table with the storage_type column and copies the old rows over.
    private void migrateFromVersion1(SQLiteDatabase db) {
        // The rename frees the name files for the new table built by onCreate.
        db.execSQL("ALTER TABLE " + DATABASE_TABLE_FILES + " RENAME TO " + DATABASE_TABLE_FILES_TEMP);
        onCreate(db);

        // storage_type is not in the list, so copied rows hold NULL there.
        String columnNames = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s", "_id", "title", "source_path", "private_path", "size", "date_modified", "mime_type");

        db.execSQL("INSERT INTO " + DATABASE_TABLE_FILES + " (" + columnNames + ") "
                + " SELECT " + columnNames + " FROM " + DATABASE_TABLE_FILES_TEMP);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FILES_TEMP);
    }
}
