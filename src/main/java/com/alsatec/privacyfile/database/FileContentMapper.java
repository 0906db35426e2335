package com.alsatec.privacyfile.database;

import android.content.ContentValues;
import android.content.Context;

import com.a.a.d.b.c.a_2;
import com.a.a.d.c.b_2;
import com.a.a.d.c.e;
import com.alsatec.tools.storage.StoragePaths;

/**
 * Counterpart of FileCursorMapper. Paths written here must convert back to the same full paths
 * when read.
 */
public class FileContentMapper extends a_2 {
    private Context context;

    @Override
    protected ContentValues a(Object object) {
        return toContentValues((PrivacyFile) object);
    }

    @Override
    protected e b(Object object) {
        return buildDeleteQuery((PrivacyFile) object);
    }

    @Override
    protected b_2 c(Object object) {
        return buildInsertQuery((PrivacyFile) object);
    }

    public FileContentMapper(Context context) {
        this.context = context;
    }

    protected b_2 buildInsertQuery(PrivacyFile object) {
        return b_2.c()
                .a("files")
                .a();
    }

    /**
     * Deletes by _id only.
     */
    protected e buildDeleteQuery(PrivacyFile object) {
        return e.d()
                .a("files")
                .a("_id = ? ")
                .a(object.getId())
                .a();
    }


    /**
     * Uses the same storage type that is written in the row, so FileCursorMapper can reverse the
     * conversion.
     */
    protected ContentValues toContentValues(PrivacyFile file) {
        //  这个函数处理path
        String privatePathValue = StoragePaths.toStoredPath(context, file.getPrivatePath(), file.getStorageType());
        String sourcePathValue = StoragePaths.toStoredPath(context, file.getSourcePath(), file.getStorageType());
        ContentValues values = new ContentValues();
        values.put("_id", file.getId());
        values.put("title", file.getTitle());
        values.put("source_path", sourcePathValue);
        values.put("private_path", privatePathValue);
        values.put("date_modified", file.getDate());
        values.put("size", file.getSize());
        values.put("mime_type", file.getMimeType());
        values.put("storage_type", file.getStorageType());
        return values;
    }
}
