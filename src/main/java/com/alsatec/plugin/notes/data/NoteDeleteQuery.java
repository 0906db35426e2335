/*
 * Builds the StorIO delete for a single Note, matching its notes row by _id; no other field of the
 * Note is used.
 */
package com.alsatec.plugin.notes.data;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class NoteDeleteQuery extends DefaultDeleteResolver<Note> {
    @Override
    protected DeleteQuery mapToDeleteQuery(Note data) {
        return DeleteQuery.builder().table("notes")
                .where("_id = ? ")
                .whereArgs(data.getId())
                .build();
    }
}
