/*
 * Creates and opens the SQLite file that the photo resolvers read and write. getInstance gives
 * every caller the same helper, and so the same open database, for the life of the process.
 */
package com.alsatec.privatesystem.media.Photo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the "images" table of hidden photos. One instance per process.
 */
public class PhotoDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_FILENAME = "images.db";
    /**
     * onCreate runs only while images.db does not exist yet; a change to the schema there reaches
     * an existing database only through this number and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built from the application context, so the long-lived helper keeps no activity alive.
     */
    private static PhotoDbHelper instance;

    /**
     * Synchronized, so two threads calling it first at the same time still create just one helper.
     */
    public static synchronized PhotoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PhotoDbHelper(Context context) {
        super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A NULL bucketname puts the photo in the Photos tab; storage_type 0 means the paths are
        // stored in full.
        db.execSQL("create table images ("
                + "_id integer primary key autoincrement, "
                + "thumbnail_data blob, "
                + "private_path text, "
                + "source_path text, "
                + "storage_type integer, "
                + "bucketname text, "
                + "title text, "
                + "mime_type text, "
                + "added_time text, "
                + "image_attribute text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
