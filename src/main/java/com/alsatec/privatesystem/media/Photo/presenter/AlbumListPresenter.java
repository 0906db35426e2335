package com.alsatec.privatesystem.media.Photo.presenter;

import a.c.e;
import a.f_2;
import a.g_2;

import android.content.Context;

import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbumSummary;
import com.alsatec.privatesystem.media.Photo.bean.PhotoBucket;
import com.alsatec.privatesystem.media.Photo.cache.PhotoBucketLoader;
import com.alsatec.privatesystem.media.mvp.MediaContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds album summaries from MediaStore buckets on confirm. onCancel releases everything.
 */
public class AlbumListPresenter implements MediaContract.ActionCallback {

    private Context context;

    private g_2 subscription;

    private PhotoBucketLoader bucketLoader;

    private MediaContract.AlbumCallback view;

    public AlbumListPresenter(Context context, MediaContract.AlbumCallback view) {
        this.context = context;
        bucketLoader = PhotoBucketLoader.getInstance(context);
        this.view = view;
    }

    @Override
    public void onConfirm() {
        bucketLoader.loadBuckets();
        subscription = bucketLoader.loadBuckets()
                .b(300L, TimeUnit.MILLISECONDS)
                .a(a.a.b.a_2.a())
                .c(new e<List<PhotoBucket>, ArrayList<PhotoAlbumSummary>>() {
                    @Override
                    public ArrayList<PhotoAlbumSummary> a(List<PhotoBucket> photoBuckets) {
                        // Albums come out in HashMap order. Each album's path list keeps the row
                        // order of its bucket.
                        Map<String, List<String>> albumMap = groupByBucket(photoBuckets);
                        ArrayList<PhotoAlbumSummary> albums = new ArrayList<>();
                        for (String key : albumMap.keySet()) {
                            PhotoAlbumSummary album = new PhotoAlbumSummary();
                            album.setName(key);
                            album.setPaths(albumMap.get(key));
                            // Every list has at least one path, because groupByBucket creates a
                            // list only when adding to it.
                            album.setCoverPath(albumMap.get(key).get(0));
                            albums.add(album);
                        }
                        return albums;
                    }
                })
                .b(new f_2<ArrayList<PhotoAlbumSummary>>() {
                    @Override
                    public void e_() {

                    }

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void a(ArrayList<PhotoAlbumSummary> photoAlbumSummaries) {
                        view.showAlbums(photoAlbumSummaries);
                    }
                });
    }

    @Override
    public void onCancel() {
        release();
    }

    /**
     * Groups paths by bucket display name. A null name becomes one key of its own.
     */
    private Map<String, List<String>> groupByBucket(List<PhotoBucket> photoBuckets) {
        Map<String, List<String>> albumMap = new HashMap<>();

        for (PhotoBucket photoBucket : photoBuckets) {
            String bucketPath = photoBucket.getBucketName();
            List<String> photoPaths = albumMap.get(bucketPath);
            if (photoPaths == null) {
                photoPaths = new ArrayList<>();
                albumMap.put(bucketPath, photoPaths);
            }
            String photoPath = photoBucket.getPath();
            photoPaths.add(photoPath);
        }
        return albumMap;
    }

    /**
     * Also releases the shared PhotoBucketLoader, so the next getInstance anywhere builds a new
     * one.
     */
    public void release() {
        unsubscribe();
        context = null;
        if (bucketLoader != null) {
            bucketLoader.release();
            bucketLoader = null;
        }
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.c()) {
            subscription.b();
        }
        // The field is cleared whether or not the subscription was still active.
        subscription = null;
    }

}
