package com.alsatec.plugin.notes.data;

import com.storage.orm.sqlite.operations.delete.DeleteResolver;
import com.storage.orm.sqlite.queries.DeleteQuery;

public class NoteDeleteQuery extends DeleteResolver<Note> {
    @Override
    protected DeleteQuery mapToDeleteQuery(Note data) {
        return DeleteQuery.builder().table("notes")
                .where("_id = ? ")
                .whereArgs(data.getId())
                .build();
    }
}
