package com.alsatec.privatesystem.media.video;

import a.b_2;

import android.content.Context;

import com.a.a.d.c.c_2;
import com.alsatec.privatesystem.media.mvp.NullMediaLoader;
import com.alsatec.privatesystem.media.video.db.VideoUris;

/**
 * Loads the video rows for the list from VideoUris.
 */
public class VideoListModel extends NullMediaLoader {

    @Override
    public b_2 load(Context context) {
        return com.a.a.d.a.b_2.f()
                .a(VideoUris.getInstance(context))
                .a()
                .a().a()
                .a(c_2.j()
                        .a("videos")
                        .a(new String[]{"thumbnail_data", "private_path", "source_path", "storage_type", "bucket_name"})
                        .b("_id DESC")
                        .a()
                ).a()
                .b();
    }
}
