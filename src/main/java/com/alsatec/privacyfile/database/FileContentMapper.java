/*
 * Put resolver for PrivacyFile. The insert and update queries it gives StorIO both target the
 * files table, with the update limited to the object's _id. The values come from toContentValues,
 * which turns both paths into their stored form through StorageUtils using the file's storage
 * type. FileCursorMapper reverses this when reading.
 */
package com.alsatec.privacyfile.database;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class FileContentMapper extends DefaultPutResolver<PrivacyFile> {
    /**
     * Needed only by StorageUtils.toStoredPath.
     */
    private Context context;

    @Override
    protected ContentValues mapToContentValues(PrivacyFile object) {
        return toContentValues(object);
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(PrivacyFile object) {
        return buildUpdateQuery(object);
    }

    @Override
    protected InsertQuery mapToInsertQuery(PrivacyFile object) {
        return buildInsertQuery(object);
    }

    public FileContentMapper(Context context) {
        this.context = context;
    }

    /**
     * Names only the table; the columns and values come from toContentValues.
     */
    protected InsertQuery buildInsertQuery(PrivacyFile object) {
        return InsertQuery.builder()
                .table("files")
                .build();
    }

    /**
     * Updates the row with the same _id only.
     */
    protected UpdateQuery buildUpdateQuery(PrivacyFile object) {
        return UpdateQuery.builder()
                .table("files")
                .where("_id = ? ")
                .whereArgs(object.getId())
                .build();
    }


    protected ContentValues toContentValues(PrivacyFile file) {
        //  这个函数处理path
        String privatePathValue = StorageUtils.toStoredPath(context, file.getPrivatePath(), file.getStorageType());
        String sourcePathValue = StorageUtils.toStoredPath(context, file.getSourcePath(), file.getStorageType());
        ContentValues values = new ContentValues();
        // An id never set (0) is left out, so SQLite assigns one.
        if (file.getId() != 0) {
            values.put("_id", file.getId());
        }
        values.put("title", file.getTitle());
        values.put("source_path", sourcePathValue);
        values.put("private_path", privatePathValue);
        values.put("date_modified", file.getDate());
        values.put("size", file.getSize());
        values.put("mime_type", file.getMimeType());
        // Stored so that FileCursorMapper knows how to resolve the paths when it reads them back.
        values.put("storage_type", file.getStorageType());
        return values;
    }
}
