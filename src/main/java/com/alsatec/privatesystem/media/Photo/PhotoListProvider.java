/*
 * Supplies the photo list through a StorIO query on PhotoDbHelper's database, with a new
 * StorIOSQLite built on each load call.
 */
package com.alsatec.privatesystem.media.Photo;

import android.content.Context;

import com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.alsatec.privatesystem.media.mvp.NullMediaLoader;

/**
 * Queries the stored photos from the "images" table, newest first.
 */
public class PhotoListProvider extends NullMediaLoader {

    @Override
    public rx.Observable load(Context context) {
        // Reads only the thumbnail, private and source paths, storage type and bucket name
        // columns. The caller gets them as a Cursor from the returned Observable.
        return DefaultStorIOSQLite.builder().sqliteOpenHelper(PhotoDbHelper.getInstance(context))
                .build()
                .get()
                .cursor()
                .withQuery(Query.builder()
                        .table("images")
                        .columns(new String[]{
                                "thumbnail_data",
                                "private_path",
                                "source_path",
                                "storage_type",
                                "bucketname"})
                        .orderBy("_id DESC")
                        .build())
                .prepare().createObservable();
    }
}
