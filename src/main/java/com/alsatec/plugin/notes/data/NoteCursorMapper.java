/*
 * Turns the current cursor row into a Note for StorIO get operations, reading the "_id", "detal"
 * and "date" columns by name.
 */
package com.alsatec.plugin.notes.data;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class NoteCursorMapper extends DefaultGetResolver {
    @Override
    public Object mapFromCursor(Cursor cursor) {
        return cursorToNote(cursor);
    }

    public Note cursorToNote(Cursor cursor) {
        Note note = new Note();
        // Columns are found by name, so every query feeding this mapper must select all three.
        note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        note.setDetail(cursor.getString(cursor.getColumnIndex("detal")));
        note.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        return note;
    }
}
