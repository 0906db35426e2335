/*
 * Turns a PrivacyPhoto into the StorIO delete query for its row in images. Only the id is matched,
 * so the other fields may be stale or null; an id of 0 matches no row, since autoincrement keys
 * start at 1.
 */
package com.alsatec.privatesystem.media.Photo.db;

import android.content.Context;

import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

/**
 * Deletes a photo's row by its id alone.
 */
public class PhotoDeleteResolver extends DefaultDeleteResolver<PrivacyPhoto> {
    private Context context;

    public PhotoDeleteResolver(Context context) {
        this.context = context;
    }

    @Override
    protected DeleteQuery mapToDeleteQuery(PrivacyPhoto photo) {
        return DeleteQuery.builder()
                .table("images")
                .where("_id = ?")
                .whereArgs(photo.getId())
                .build();
    }
}
