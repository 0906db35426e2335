/*
 * Opens videos.db through a single shared SQLiteOpenHelper. getInstance keeps one instance on the
 * application context, and onCreate builds the table the first time the database is opened.
 */
package com.alsatec.privatesystem.media.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The hidden-video database: one table "videos". A row with no bucket_name is shown in the Videos
 * tab, one with a bucket_name in that album.
 */
public class VideoUris extends SQLiteOpenHelper {

    private static VideoUris instance;

    private VideoUris(Context context) {
        super(context, "videos.db", null, 1);
    }

    /**
     * synchronized so that two first calls cannot create two helpers. The application context
     * keeps no activity alive.
     */
    public static synchronized VideoUris getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUris(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the ones VideoManager's resolvers read and write. private_path
        // holds PrivacyVideo.path and bucket_name holds its albumName.
        db.execSQL("CREATE TABLE videos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "thumbnail_data BLOB, "
                + "private_path TEXT, "
                + "source_path TEXT, "
                + "storage_type INTEGER, "
                + "bucket_name TEXT, "
                + "title TEXT, "
                + "display_name TEXT, "
                + "mime_type TEXT, "
                + "size INTEGER, "
                + "duration INTEGER, "
                + "added_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
