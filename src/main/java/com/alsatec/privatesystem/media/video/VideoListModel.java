/*
 * Loads the stored video rows as a reactive stream: it builds a StorIO SQLite wrapper over the
 * VideoUris helper and queries the videos table for thumbnail data, private and source paths,
 * storage type and bucket name, newest first.
 */
package com.alsatec.privatesystem.media.video;

import rx.Observable;

import android.content.Context;

import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.alsatec.privatesystem.media.mvp.NullMediaLoader;
import com.alsatec.privatesystem.media.video.db.VideoUris;

public class VideoListModel extends NullMediaLoader {

    @Override
    public Observable load(Context context) {
        // A new StorIO instance is built on every call; the observable emits a cursor and queries
        // again when the table changes.
        return DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(VideoUris.getInstance(context))
                .build()
                .get().cursor()
                .withQuery(Query.builder()
                        .table("videos")
                        .columns(new String[]{"thumbnail_data", "private_path", "source_path", "storage_type", "bucket_name"})
                        .orderBy("_id DESC")
                        .build()
                ).prepare()
                .createObservable();
    }
}
