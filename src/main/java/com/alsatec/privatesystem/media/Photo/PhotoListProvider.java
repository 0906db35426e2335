package com.alsatec.privatesystem.media.Photo;

import android.content.Context;

import com.a.a.d.c.c_2;
import com.alsatec.privatesystem.media.Photo.db.PhotoDatabase;
import com.alsatec.privatesystem.media.mvp.NullMediaLoader;

/**
 * Queries the stored photos from the "images" table, newest first.
 */
public class PhotoListProvider extends NullMediaLoader {

    @Override
    public a.b_2 load(Context context) {
        // Reads only these five columns of the "images" table, with the highest _id first.
        return com.a.a.d.a.b_2.f().a(PhotoDatabase.getInstance(context))
                .a()
                .a()
                .a()
                .a(c_2.j()
                        .a("images")
                        .a(new String[]{
                                "thumbnail_data",
                                "private_path",
                                "source_path",
                                "storage_type",
                                "bucketname"})
                        .b("_id DESC")
                        .a())
                .a().b();
    }
}
