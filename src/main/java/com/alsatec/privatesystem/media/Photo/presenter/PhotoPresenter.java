/*
 * Drives the hidden-photo screens for a PhotoViewCallback view. Queries go through PhotoModel for
 * gallery paths, hidden photos and albums. Each result is filtered or grouped, then delivered on
 * the main thread. File-changing actions (hide, unhide, delete and encrypt for playback) are not
 * done here. They are sent as Intents to FileProcesseService, each with an action string, the same
 * process_type value and the items in data_list. Sharing and thumbnails decrypt on the io
 * scheduler and pass the resulting paths to the view or to Glide.
 */
package com.alsatec.privatesystem.media.Photo.presenter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.FileProcesseService;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.cache.PhotoModel;
import com.alsatec.privatesystem.media.mvp.MediaContract;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every query subscription is stored in subscriptions, so release can cancel them. After
 * release, context and model are null and most calls return early.
 */
public class PhotoPresenter implements MediaContract.PhotoView {

    /**
     * 0 means not computed yet; loadThumbnail sets it to the screen width in pixels, and showImage
     * uses it for both thumbnail dimensions.
     */
    private int thumbSize = 0;
    private Context context;
    private MediaContract.PhotoViewCallback view;
    private MediaContract.PhotoModel model;
    private RequestManager glideRequests;

    private ArrayList<Subscription> subscriptions;


    public PhotoPresenter(Context context, MediaContract.PhotoViewCallback view) {
        this.context = context;
        this.view = view;
        model = PhotoModel.getInstance(context);
        subscriptions = new ArrayList<>();
        glideRequests = Glide.with(context);
    }

    @Override
    public Subscription loadGalleryPhotos() {
        if (context == null || model == null) return null;
        // Errors hide the progress indicator and report a null list; a successful list is passed
        // on without hiding progress here.
        Subscription subscription = model.queryPhotoPaths()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onGalleryPhotosLoaded(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> photos) {
                        view.onGalleryPhotosLoaded(photos);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    @Override
    public Subscription loadHiddenPhotos() {
        if (context == null || model == null) return null;
        // Because map comes after observeOn, the file-existence checks below run on the main
        // thread.
        Subscription subscription = model.queryRecentPhotos()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyPhoto>, ArrayList<PrivacyPhoto>>() {
                    @Override
                    public ArrayList<PrivacyPhoto> call(List<PrivacyPhoto> privacyPhotos) {
                        ArrayList<PrivacyPhoto> photos = new ArrayList<>();
                        // A record is kept if either its private file or the private path plus
                        // source extension exists; records whose files are gone are only left out
                        // of this list and stay in the database.
                        for (PrivacyPhoto photo : privacyPhotos) {
                            File file = new File(photo.getPrivatePath());
                            String suffix = photo.getSourcePath().substring(photo.getSourcePath().lastIndexOf("."));
                            File file2 = new File(photo.getPrivatePath() + suffix);
                            if ((file.exists() || file2.exists())) {
                                photos.add(photo);
                            }
                        }
                        return photos;
                    }
                })
                .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                    @Override
                    public void onCompleted() {
                        view.onOperationComplete("load_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onHiddenPhotosLoaded(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyPhoto> photos) {
                        view.onHiddenPhotosLoaded(photos);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    @Override
    public void loadAlbums(String keyword, String bucketName) {
        if (context == null || model == null) return;
        // The keyword narrows results only when a specific bucket name is given (see
        // PhotoModel.queryPhotos); here map runs before observeOn, off the main thread.
        Subscription subscription = model.queryPhotos(keyword, bucketName)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PrivacyPhoto>, List<PhotoAlbum>>() {
                    @Override
                    public List<PhotoAlbum> call(List<PrivacyPhoto> privacyPhotos) {
                        Map<String, List<PrivacyPhoto>> albumMap = groupByParent(privacyPhotos);
                        List<PhotoAlbum> albums = new ArrayList<>();

                        // Each key is a parent folder of source paths, e.g. "/sdcard/DCIM/Camera"
                        // gives album name "Camera"; two folders with the same last segment give
                        // two albums with the same name, in HashMap order.
                        for (String key : albumMap.keySet()) {
                            File file = new File(key);
                            PhotoAlbum album = new PhotoAlbum();
                            album.setName(file.getName());
                            album.setPhotos(albumMap.get(key));
                            albums.add(album);
                        }

                        return albums;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PhotoAlbum>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PhotoAlbum> albums) {
                        view.onAlbumsLoaded(albums);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void hidePhotos(List<String> data) {
        // data must be non-null and an ArrayList, since size() and the cast are applied to it; an
        // empty list or a released presenter sends nothing.
        if (data.size() > 0 && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 100);
            intent.putStringArrayListExtra("data_list", (ArrayList<String>) data);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }

    @Override
    public void hidePhotosInAlbums(List<String> data) {
        // Same encrypt request as hidePhotos, plus process_extra "photo_album".
        if (data.size() > 0 && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 100);
            intent.putExtra("process_extra", "photo_album");
            intent.putStringArrayListExtra("data_list", (ArrayList<String>) data);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }


    @Override
    public void deletePhotos(List<PrivacyPhoto> photos) {
        if (photos != null && photos.size() > 0 && context != null) {

            // The thumbnails are cleared on the caller's own objects before they are parcelled
            // into the Intent, so the caller's list loses them too.
            for (PrivacyPhoto photo : photos) {
                photo.setThumbnail(null);
            }

            // Of the service requests, only delete shows a progress dialog before sending.
            view.showProgressDialog(0, context.getString(R.string.msg_deleting));
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 100);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) photos);
            intent.setAction("action_delete");
            context.startService(intent);
        }
    }

    @Override
    public void unhidePhotos(List<PrivacyPhoto> photos) {
        // Unhide sends action_decrypt and shows no progress dialog.
        if (photos != null && photos.size() > 0 && context != null) {

            for (PrivacyPhoto photo : photos) {
                photo.setThumbnail(null);
            }

            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 100);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) photos);
            intent.setAction("action_decrypt");
            context.startService(intent);
        }
    }

    @Override
    public void sharePhotos(List<PrivacyPhoto> photos) {

        // model and context are nulled together in release, so this check also covers context.
        if (photos == null || photos.size() <= 0 || model == null) return;
        view.showProgressDialog(0, context.getString(R.string.msg_sharing));
        final List<Uri> uris = new ArrayList<>();

        // Photos are decrypted one at a time, in order, on the io scheduler; uris is filled in
        // onNext on the main thread and read only in onCompleted, after every photo has been
        // handled.
        Observable.from(photos)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyPhoto, String>() {
                    @Override
                    public String call(PrivacyPhoto privacyPhoto) {
                        return model.decryptForSharing(privacyPhoto);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                        view.onOperationComplete("restore_share_complete");
                        view.onShareUrisReady(uris);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(String s) {
                        // A null path from a failed decrypt is skipped, so uris can be shorter
                        // than photos or empty.
                        if (s != null) {
                            uris.add(Uri.fromFile(new File(s)));
                        }
                    }
                });
    }

    public void loadThumbnail(PrivacyPhoto photo, final ImageView imageView, int position) {

        // context is used here without a null check, so this must be called before release.
        if (thumbSize == 0) {
            thumbSize = context.getResources().getDisplayMetrics().widthPixels;
        }

        // Errors are ignored. A null path from decryptForViewing still goes to showImage.
        Observable.just(photo)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyPhoto, String>() {
                    @Override
                    public String call(PrivacyPhoto privacyPhoto) {
                        return model.decryptForViewing(privacyPhoto);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        showImage(s, imageView);
                    }
                });

    }

    private void showImage(String path, ImageView imageView) {
        try {
            // The path may point to a file that decryptForViewing decrypted in place; RESULT
            // caches only the resized bitmap on disk, not the source file.
            glideRequests.load(path)
                    .asBitmap()
                    .override(thumbSize, thumbSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void encryptForPlayback(List<String> paths) {
        // Same request as hidePhotos but with action_encrypt_play; an empty list or a released
        // presenter sends nothing.
        if (paths != null && paths.size() > 0 && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 100);
            intent.putStringArrayListExtra("data_list", (ArrayList<String>) paths);
            intent.setAction("action_encrypt_play");
            context.startService(intent);
        }
    }

    private Map<String, List<PrivacyPhoto>> groupByParent(List<PrivacyPhoto> photos) {
        Map<String, List<PrivacyPhoto>> albumMap = new HashMap<>();

        // A null or empty input gives an empty map, so loadAlbums then delivers an empty album
        // list.
        if (photos == null || photos.isEmpty()) {
            return albumMap;
        }

        for (PrivacyPhoto photo : photos) {
            String srcPath = photo.getSourcePath();
            File file = new File(photo.getPrivatePath());

            // Photos whose private file and suffixed copy are both missing are left out of every
            // album.
            if (!file.exists()) {
                String suffix = srcPath.substring(srcPath.lastIndexOf("."));
                File file2 = new File(photo.getPrivatePath() + suffix);
                if (!file2.exists()) continue;
            }

            File dstParent = new File(srcPath);
            String bucketPath = dstParent.getParent();

            // getParent is null for a bare file name like "a.jpg", so such a photo is grouped
            // under its bucket name instead.
            if (TextUtils.isEmpty(bucketPath)) {
                bucketPath = photo.getBucketName();
            }

            List<PrivacyPhoto> privacyPhotos = albumMap.get(bucketPath);
            if (privacyPhotos == null) {
                privacyPhotos = new ArrayList<>();
                albumMap.put(bucketPath, privacyPhotos);
            }

            privacyPhotos.add(photo);
        }

        return albumMap;
    }

    @Override
    public void encryptLeftoversAndLoad() {

        // The list reload in loadHiddenPhotos is started from the completion callback, after
        // encryptLeftovers has run.
        if (context == null || model == null) return;
        // Process the private store in the background, then reload the photo list
        Observable.just("checkAndLoad")
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // Runs on the io scheduler and blocks it until every leftover file in the
                        // private store is processed; an error skips the reload below.
                        model.encryptLeftovers();
                        return o;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Called on the io thread; loadHiddenPhotos moves its own callbacks to the
                        // main thread, and returns null early if release has run meanwhile.
                        loadHiddenPhotos();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });

    }

    /**
     * Leaves subscriptions null, and the load methods check for null before adding, so loads
     * started afterwards are not recorded.
     */
    private void unsubscribeAll() {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions = null;
        }
    }

    @Override
    public void release() {
        unsubscribeAll();
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
        if (glideRequests != null) {
            // onDestroy tells this RequestManager to clear its pending and running Glide requests;
            // nulling it afterwards means later showImage calls fail inside the try block and are
            // caught.
            glideRequests.onDestroy();
            glideRequests = null;
        }
        // Nulling context and model makes the guard checks in the load and action methods return
        // early; view is kept.
        context = null;
        model = null;
    }
}
