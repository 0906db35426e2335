/*
 * Gives Robolectric tests a gallery: a ContentProvider registered under the "media" authority,
 * backed by an in-memory SQLite database. It holds video, images and files tables that all share
 * one column set. Each call picks its table from the path segments of the Uri and passes the rest
 * of its arguments straight to SQLiteDatabase, so selections, projections and sort orders behave
 * as SQLite handles them.
 */
package com.alsatec.privatesystem.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's gallery for tests: a provider for the "media" authority holding the MediaStore
 * video, image and files tables (external volume). Robolectric has no MediaStore of its own.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * All three tables get the same columns, so a projection the app uses on one table also works
     * on the others.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER";

    private SQLiteDatabase db;

    /** Registers the provider; call once per test before the app queries the gallery. */
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so each provider instance starts with an empty
        // gallery and keeps nothing after it is gone.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    /**
     * A "video" segment chooses video and a "file" segment chooses files; anything else, including
     * an "images" path, falls back to images. For example, a Uri whose path is external/file goes
     * to files.
     */
    private static String table(Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        return segments.contains("video") ? "video" : segments.contains("file") ? "files" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always null; a null projection returns every column.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the Uri; SQLiteDatabase.insert returns -1 on failure,
        // which then appears as the last segment.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
