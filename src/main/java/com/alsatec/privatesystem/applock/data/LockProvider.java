/*
 * Serves the lock table from the SQLite file applock.db through content URIs: the table URI
 * addresses all rows, and the table URI plus /id addresses one row. Every query cursor watches
 * CONTENT_URI, and every insert, update and delete notifies it, so a cursor from either URI hears
 * of any change. AppLockData and AppLockBootService read and change rows by appname and state
 * through this provider.
 */
package com.alsatec.privatesystem.applock.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The locked apps: one row per package (appname), state 0 = not locked, 1 = locked,
 * 3 = locked but let through until it leaves the front; priority orders the lock list.
 */
public class LockProvider extends ContentProvider {
    public static final String AUTHORITY = "com.alsatec.privatesystem.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/lockapp");

    private static final String TABLE = "lockapp";
    private static final int LOCKAPP = 1;
    private static final int LOCKAPP_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "lockapp", LOCKAPP);
        // # matches only a numeric last segment, such as lockapp/7.
        MATCHER.addURI(AUTHORITY, "lockapp/#", LOCKAPP_ID);
    }

    private SQLiteOpenHelper helper;

    private static class LockDbHelper extends SQLiteOpenHelper {
        LockDbHelper(Context context) {
            // The version is 1 and onUpgrade does nothing, so raising the version would leave the
            // table as it is.
            super(context, "applock.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A row inserted without state gets 0, which means not locked.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appname TEXT,"
                    + " state INTEGER DEFAULT 0, priority INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // The helper opens the database only on the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new LockDbHelper(getContext());
        return true;
    }

    private String whereWithId(Uri uri, String selection) {
        // For example, lockapp/7 with the selection state>0 gives _id=7 AND (state>0); the
        // parentheses keep an OR in the caller's selection inside the id check.
        String where = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case LOCKAPP_ID:
                selection = whereWithId(uri, selection);
                break;
            case LOCKAPP:
                break;
            default:
                // query and insert reject other URIs, but delete and update treat any URI other
                // than the id form as the whole table.
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Even a single-row cursor watches the table URI.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI other than the id form, including unknown ones, gets the dir type.
        return MATCHER.match(uri) == LOCKAPP_ID ? "vnd.android.cursor.item/lockapp" : "vnd.android.cursor.dir/lockapp";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != LOCKAPP) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // insert returns -1 when the row cannot be written, which gives a URI ending in /-1; the
        // change is announced either way.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == LOCKAPP_ID) {
            selection = whereWithId(uri, selection);
        }
        // A null selection deletes every row.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == LOCKAPP_ID) {
            selection = whereWithId(uri, selection);
        }
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        // Observers are told even when no row matched.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }
}
