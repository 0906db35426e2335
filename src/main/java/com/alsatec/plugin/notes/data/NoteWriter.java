/*
 * Gives StorIO's put operation the SQL pieces for saving a Note: the column values, an update
 * matched on _id, and an insert into the notes table. The Object overrides cast to Note, so
 * passing any other type throws ClassCastException.
 */
package com.alsatec.plugin.notes.data;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class NoteWriter extends DefaultPutResolver {
    @Override
    protected ContentValues mapToContentValues(Object data) {
        return toContentValues((Note)data);
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Object data) {
        return buildIdQuery((Note)data);
    }

    @Override
    protected InsertQuery mapToInsertQuery(Object data) {
        return buildTableQuery((Note)data);
    }



    protected InsertQuery buildTableQuery(Note data) {
        // The insert names only the table; its values come from toContentValues.
        return InsertQuery.builder().table("notes").build();
    }

    protected UpdateQuery buildIdQuery(Note data) {
        return UpdateQuery.builder().table("notes")
                .where("_id = ? ")
                .whereArgs(data.getId())
                .build();
    }

    protected ContentValues toContentValues(Note data) {
        // _id is left out, so an insert takes its id from the autoincrement key and an update
        // never changes it.
        ContentValues cv = new ContentValues();
        cv.put("detal", data.getDetail());
        cv.put("date", data.getDate());
        return cv;
    }
}
