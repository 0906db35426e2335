package com.alsatec.privacyfile.database;

import android.content.Context;
import android.database.Cursor;

import com.a.a.d.b.b.a_2;
import com.alsatec.tools.storage.StoragePaths;

public class FileCursorMapper extends a_2 {
    private Context context;

    @Override
    public Object b(Cursor cursor) {
        return fromCursor(cursor);
    }

    public FileCursorMapper(Context context) {
        this.context = context;
    }

    /**
     * Builds a PrivacyFile from the cursor's current row. Column names must match the files table.
     */
    public PrivacyFile fromCursor(Cursor cursor) {
        String sourcePathValue = cursor.getString(cursor.getColumnIndex("source_path"));
        String privatePathValue = cursor.getString(cursor.getColumnIndex("private_path"));

        // Migrated rows hold NULL here, which reads back as 0.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));
        // Paths of files on other storages are kept relative to that storage.
        if (storageType != 0) {
            sourcePathValue = StoragePaths.toFullPath(context, sourcePathValue, storageType);
            privatePathValue = StoragePaths.toFullPath(context, privatePathValue, storageType);
        }
        PrivacyFile file = new PrivacyFile();
        file.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        file.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        file.setSourcePath(sourcePathValue);
        file.setPrivatePath(privatePathValue);
        // date_modified is declared as text, but the stored number is read back as a long.
        file.setDate(cursor.getLong(cursor.getColumnIndex("date_modified")));
        file.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        file.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        file.setStorageType(storageType);

        return file;
    }
}
