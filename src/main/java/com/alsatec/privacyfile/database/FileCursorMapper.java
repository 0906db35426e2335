/*
 * Get resolver that turns one row of the files table into a PrivacyFile. When the row's storage
 * type is not 0, it turns the stored paths back into usable ones through StorageUtils, undoing
 * what FileContentMapper does on write.
 */
package com.alsatec.privacyfile.database;

import android.content.Context;
import android.database.Cursor;

import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class FileCursorMapper extends DefaultGetResolver<PrivacyFile> {
    private Context context;

    @Override
    public PrivacyFile mapFromCursor(Cursor cursor) {
        return fromCursor(cursor);
    }

    public FileCursorMapper(Context context) {
        this.context = context;
    }

    public PrivacyFile fromCursor(Cursor cursor) {
        // Every column must be in the cursor, because getColumnIndex gives -1 for a missing one.
        String sourcePathValue = cursor.getString(cursor.getColumnIndex("source_path"));
        String privatePathValue = cursor.getString(cursor.getColumnIndex("private_path"));

        // Read before the paths are used, since it decides whether they are resolved; for type 0
        // the stored strings are used as they are.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));
        // Paths of files on other storages are kept relative to that storage.
        if (storageType != 0) {
            sourcePathValue = StorageUtils.resolveStoragePath(context, sourcePathValue, storageType);
            privatePathValue = StorageUtils.resolveStoragePath(context, privatePathValue, storageType);
        }
        PrivacyFile file = new PrivacyFile();
        file.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        file.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        file.setSourcePath(sourcePathValue);
        file.setPrivatePath(privatePathValue);
        file.setDate(cursor.getLong(cursor.getColumnIndex("date_modified")));
        file.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        file.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        file.setStorageType(storageType);

        return file;
    }
}
