package com.alsatec.plugin.notes.data;

import android.database.Cursor;

import com.storage.orm.sqlite.operations.get.GetResolver;

public class NoteCursorMapper extends GetResolver {
    @Override
    public Object mapFromCursor(Cursor cursor) {
        return cursorToNote(cursor);
    }

    public Note cursorToNote(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        note.setDetail(cursor.getString(cursor.getColumnIndex("detal")));
        note.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        return note;
    }
}
