/*
 * Builds the list of device image albums for the album picker view when onConfirm is invoked. It
 * subscribes to the shared PhotoBucketLoader and groups the returned path and bucket pairs by
 * bucket name. It turns each group into a PhotoAlbumSummary whose cover is the group's first path,
 * then hands the list to the AlbumCallback on the main thread. onCancel and release cancel the
 * subscription and drop the loader singleton.
 */
package com.alsatec.privatesystem.media.Photo.presenter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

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

public class AlbumListPresenter implements MediaContract.ActionCallback {

    private Context context;

    private Subscription subscription;

    private PhotoBucketLoader bucketLoader;

    private MediaContract.AlbumCallback view;

    public AlbumListPresenter(Context context, MediaContract.AlbumCallback view) {
        this.context = context;
        // The loader is a process-wide singleton, so the release of it done in release affects
        // every other holder as well.
        bucketLoader = PhotoBucketLoader.getInstance(context);
        this.view = view;
    }

    @Override
    public void onConfirm() {
        // debounce passes a list on only after 300 ms without a newer one, so a burst of
        // MediaStore updates reaches the view once; errors end the stream and the view is not
        // told.
        subscription = bucketLoader.loadBuckets()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PhotoBucket>, ArrayList<PhotoAlbumSummary>>() {
                    @Override
                    public ArrayList<PhotoAlbumSummary> call(List<PhotoBucket> photoBuckets) {
                        Map<String, List<String>> albumMap = groupByBucket(photoBuckets);
                        ArrayList<PhotoAlbumSummary> albums = new ArrayList<>();
                        // HashMap iteration order is unspecified, so albums are not in bucket
                        // order. Each list holds at least one path because groupByBucket creates a
                        // list only when adding to it, so get(0) is safe.
                        for (String key : albumMap.keySet()) {
                            PhotoAlbumSummary album = new PhotoAlbumSummary();
                            album.setName(key);
                            album.setPhotoPaths(albumMap.get(key));
                            album.setCoverPath(albumMap.get(key).get(0));
                            albums.add(album);
                        }
                        return albums;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<PhotoAlbumSummary>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<PhotoAlbumSummary> photoAlbumSummaries) {
                        view.showAlbums(photoAlbumSummaries);
                    }
                });
    }

    @Override
    public void onCancel() {
        release();
    }

    /**
     * Keys are bucket display names, so two folders that share a display name end up as one album;
     * a null name is a valid HashMap key and is grouped under null.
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
     * Unsubscribing first stops any pending delivery to the view; after release bucketLoader is
     * null, so onConfirm must not be called again on this presenter.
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
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

}
