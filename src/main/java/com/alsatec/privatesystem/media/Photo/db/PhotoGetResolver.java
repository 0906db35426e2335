/*
 * Rebuilds a PrivacyPhoto from the current cursor row for StorIO get operations, reading the same
 * columns PhotoPutResolver writes. Both stored paths go through StorageUtils.resolveStoragePath
 * with the row's storage_type, so the photo holds the resolved paths, not the column text.
 */
package com.alsatec.privatesystem.media.Photo.db;

import android.content.Context;
import android.database.Cursor;

import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

/**
 * Reads a PrivacyPhoto from the current row of the "images" table.
 */
public class PhotoGetResolver extends DefaultGetResolver<PrivacyPhoto> {
    private Context context;

    public PhotoGetResolver(Context context) {
        this.context = context;
    }

    @Override
    public PrivacyPhoto mapFromCursor(Cursor cursor) {
        PrivacyPhoto photo = new PrivacyPhoto();
        photo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        photo.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail_data")));
        // Read before the paths because both need it to be resolved.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));
        photo.setPrivatePath(StorageUtils.resolveStoragePath(context, cursor.getString(cursor.getColumnIndex("private_path")), storageType));
        photo.setSourcePath(StorageUtils.resolveStoragePath(context, cursor.getString(cursor.getColumnIndex("source_path")), storageType));
        // Keeping storage_type as fileType means a photo read here and put again is stored with
        // the same type, so its paths are converted the same way.
        photo.setFileType(storageType);
        // A NULL column becomes a null bucketName, the value that keeps the photo in the Photos
        // tab.
        photo.setBucketName(cursor.getString(cursor.getColumnIndex("bucketname")));
        photo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        photo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        photo.setAddedTime(cursor.getString(cursor.getColumnIndex("added_time")));
        photo.setImageAttribute(cursor.getString(cursor.getColumnIndex("image_attribute")));
        return photo;
    }
}
