/*
 * Creates and upgrades the version 1 notes.db database, which holds one notes table with an
 * autoincrement _id, the detal text and a date. Wrapping the context in a DatabaseContext places
 * the file under the StorageUtils root path.
 */
package com.alsatec.plugin.notes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotesDbHelper extends SQLiteOpenHelper {
    private static NotesDbHelper instance;

    public static NotesDbHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls get the same helper whatever
            // context they pass.
            instance = new NotesDbHelper(context, "notes.db", null, 1);
        }
        return instance;
    }

    public NotesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(new DatabaseContext(context), name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_notes_tb = "create table notes(_id integer primary key autoincrement, detal text, date text);";
        db.execSQL(create_notes_tb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("NotesDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Any version change drops the table and recreates it, which deletes every stored note.
        db.execSQL("DROP TABLE IF EXISTS notes");
        onCreate(db);
    }
}
