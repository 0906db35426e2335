/*
 * Queries the device's external image MediaStore and turns each row into a PhotoBucket that holds
 * the image file path and its bucket display name, delivered as an Rx Observable of the whole
 * list. One lazily created instance is shared by all callers. It keeps the Context from the call
 * that created it and a StorIO content-resolver client built from that Context. release drops the
 * shared instance, so the next getInstance builds a fresh one.
 */
package com.alsatec.privatesystem.media.Photo.cache;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;
import com.alsatec.privatesystem.media.Photo.bean.PhotoBucket;

import java.util.List;

public class PhotoBucketLoader {

    private  Context context;

    private  StorIOContentResolver query;

    private static PhotoBucketLoader instance;

    private PhotoBucketLoader(Context context) {
        this.context = context;
        initClient();
    }

    /**
     * synchronized keeps two threads from each creating an instance; the context argument is used
     * only when no instance exists, and it is stored as given rather than as the application
     * context.
     */
    public static synchronized PhotoBucketLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoBucketLoader(context);
        }

        return instance;
    }

    private void initClient() {
        query = DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();
    }

    public rx.Observable<List<PhotoBucket>> loadBuckets() {
        // Rows whose _data path contains ".PrivateSystem" or whose _size is 128 bytes or less are
        // excluded; sorting by BUCKET_ID keeps images of one bucket next to each other in the
        // list.
        return query.get().listOfObjects(PhotoBucket.class).withQuery(Query.builder().uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .columns(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME})
                .where("_data NOT LIKE '%.PrivateSystem%' AND _size >128 ")
                .sortOrder(MediaStore.Images.ImageColumns.BUCKET_ID)
                .build())
                .withGetResolver(new DefaultGetResolver<PhotoBucket>() {
                    @Override
                    public PhotoBucket mapFromCursor(Cursor cursor) {
                        return mapBucket(cursor);
                    }

                    public PhotoBucket mapBucket(Cursor cursor) {
                        // Both columns are in the projection above, so getColumnIndex finds them;
                        // the indices are looked up again for every row.
                        final int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        final int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                        PhotoBucket bucket = new PhotoBucket();
                        String picName = cursor.getString(dataIndex);
                        String bucketName = cursor.getString(nameIndex);
                        bucket.setPath(picName);
                        bucket.setBucketName(bucketName);
                        return bucket;
                    }
                })
                .prepare()
                .asRxObservable();
    }

    /**
     * Clears the static instance no matter which object it is called on, and also nulls that
     * object's query; a reference kept from before would then fail in loadBuckets, so callers must
     * get a new one through getInstance.
     */
    public void release() {
        if (instance != null) {
            instance.context = null;
            instance.query = null;
            instance = null;
        }
    }
}
