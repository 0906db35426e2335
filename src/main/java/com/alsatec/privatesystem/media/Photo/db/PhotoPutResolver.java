/*
 * Maps a PrivacyPhoto to the insert query, the update query and the column values StorIO uses to
 * save it in images. With PhotoGetResolver it fixes the row format: every column written here is
 * read back there under the same name. The update matches on _id, and the insert adds a row built
 * from the same values.
 */
package com.alsatec.privatesystem.media.Photo.db;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

/**
 * Writes a PrivacyPhoto into the "images" table; a photo without an id gets a new row.
 */
public class PhotoPutResolver extends DefaultPutResolver<PrivacyPhoto> {
    private Context context;

    public PhotoPutResolver(Context context) {
        this.context = context;
    }

    @Override
    protected InsertQuery mapToInsertQuery(PrivacyPhoto photo) {
        // Only the table is named; the row itself comes from mapToContentValues.
        return InsertQuery.builder()
                .table("images")
                .build();
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(PrivacyPhoto photo) {
        // Matches the single row whose _id equals the photo's id, the same key PhotoDeleteResolver
        // uses.
        return UpdateQuery.builder()
                .table("images")
                .where("_id = ?")
                .whereArgs(photo.getId())
                .build();
    }

    @Override
    protected ContentValues mapToContentValues(PrivacyPhoto photo) {
        ContentValues values = new ContentValues();
        // An id of 0 marks a photo that has no row yet; leaving _id out lets SQLite pick the next
        // key instead of writing 0.
        if (photo.getId() != 0) {
            values.put("_id", photo.getId());
        }
        values.put("thumbnail_data", photo.getThumbnail());
        // Paths on a volume other than the primary one are kept relative to its root.
        values.put("private_path", StorageUtils.toStoredPath(context, photo.getPrivatePath(), photo.getFileType()));
        values.put("source_path", StorageUtils.toStoredPath(context, photo.getSourcePath(), photo.getFileType()));
        // Stored from the same fileType that converted both paths above, so PhotoGetResolver
        // resolves them with the matching type.
        values.put("storage_type", photo.getFileType());
        values.put("bucketname", photo.getBucketName());
        values.put("title", photo.getTitle());
        values.put("mime_type", photo.getMimeType());
        values.put("added_time", photo.getAddedTime());
        values.put("image_attribute", photo.getImageAttribute());
        return values;
    }
}
