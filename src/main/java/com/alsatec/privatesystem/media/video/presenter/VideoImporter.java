/*
 * Runs the video screens of the private store. Queries and file work from VideoManager run through
 * RxJava, and the results go to the view callback on the main thread. Hide, unhide, delete and
 * re-encrypt jobs go as intents to FileProcesseService. Every load keeps its Subscription in one
 * shared list through track, so release can cancel them all together. After release the list,
 * context and model are null, and each command returns without acting. The two loads of hidden
 * videos keep only the rows whose private file exists finds, and encryptLeftoversAndLoad starts
 * loadHiddenVideos once the encryption has completed.
 */
package com.alsatec.privatesystem.media.video.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsatec.privatesystem.media.FileProcesseService;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;
import com.alsatec.privatesystem.media.video.manager.VideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The video presenter. After release the context and model are gone and every command returns
 * at once.
 */
public class VideoImporter implements MediaContract.VideoView {

    /**
     * Set to null by release; every command checks it first, so a null context means the presenter
     * is released.
     */
    private Context context;
    private MediaContract.VideoViewCallback view;
    private VideoManager model;
    /**
     * Filled by track and set to null by release, after which track stops adding to it.
     */
    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    public VideoImporter(Context context, MediaContract.VideoViewCallback view) {
        this.context = context;
        this.view = view;
        this.model = VideoManager.getInstance(context);
    }

    /**
     * Releases the presenter: cancels its loads and drops the context and model.
     */
    @Override
    public void release() {
        // After the first release the list is null, so a second call skips the loop and only nulls
        // the fields again.
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            // With the list gone, track returns subscriptions without keeping them.
            subscriptions = null;
        }
        context = null;
        model = null;
    }

    /**
     * Hides the picked device videos: the service encrypts them into the private store.
     */
    @Override
    public void hideVideos(List<PrivacyVideo> data) {
        // No extra is passed, so the intent carries no "process_extra". A null or empty list
        // starts nothing, because of the guard in startService.
        startService("action_encrypt", data, null);
    }

    /**
     * Hides the picked device videos into albums named after their folders.
     */
    @Override
    public void hideVideosInAlbums(List<PrivacyVideo> data) {
        // The "video_album" extra is the only difference from hideVideos.
        startService("action_encrypt", data, "video_album");
    }

    /**
     * Loads the device's videos for the picker into onDeviceVideosLoaded (null on error).
     */
    @Override
    public Subscription loadDeviceVideos() {
        if (context == null || model == null) return null;
        // The query runs on the io scheduler and the subscriber on the main thread. track keeps
        // the Subscription for release and also returns it, so the caller can cancel just this
        // load.
        return track(model.queryAllVideos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyVideo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A null list is how the view learns the load failed, so
                        // onDeviceVideosLoaded must accept null.
                        view.onDeviceVideosLoaded(null);
                    }

                    @Override
                    public void onNext(List<PrivacyVideo> videos) {
                        view.onDeviceVideosLoaded(videos);
                    }
                }));
    }

    /**
     * Loads the hidden videos with no album whose private file is there into
     * onHiddenVideosLoaded, again each time the table changes.
     */
    @Override
    public Subscription loadHiddenVideos() {
        if (context == null || model == null) return null;
        // There is no subscribeOn here, so the query and the exists checks in map run on whatever
        // thread queryRecentVideos emits on. Each emission is filtered and delivered again.
        return track(model.queryRecentVideos()
                .map(new Func1<List<PrivacyVideo>, List<PrivacyVideo>>() {
                    @Override
                    public List<PrivacyVideo> call(List<PrivacyVideo> videos) {
                        // A new list in the same order that leaves out rows whose private file is
                        // not on disk. An empty input gives an empty list, not null.
                        List<PrivacyVideo> existing = new ArrayList<>();
                        for (PrivacyVideo video : videos) {
                            if (exists(video)) {
                                existing.add(video);
                            }
                        }
                        return existing;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyVideo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // As with device videos, null marks a failed load.
                        view.onHiddenVideosLoaded(null);
                    }

                    @Override
                    public void onNext(List<PrivacyVideo> videos) {
                        view.onHiddenVideosLoaded(videos);
                    }
                }));
    }

    /**
     * Encrypts what was left plain in the private store, then loads the hidden videos.
     */
    @Override
    public void encryptLeftoversAndLoad() {
        if (context == null || model == null) return;
        // The io work uses this local copy, so a release that nulls the field while
        // encryptLeftovers runs does not take the manager away from it.
        final VideoManager videoModel = model;
        // just emits the manager once, so encryptLeftovers runs exactly once on an io thread
        // before completion.
        track(Observable.just(videoModel)
                .subscribeOn(Schedulers.io())
                .map(new Func1<VideoManager, VideoManager>() {
                    @Override
                    public VideoManager call(VideoManager manager) {
                        manager.encryptLeftovers();
                        return manager;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoManager>() {
                    @Override
                    public void onCompleted() {
                        // The hidden list is loaded only after encryptLeftovers has returned
                        // without error. On error nothing is loaded.
                        loadHiddenVideos();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view is not told and no list is loaded.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(VideoManager manager) {
                    }
                }));
    }

    /**
     * Deletes the videos and their rows.
     */
    @Override
    public void deleteVideos(List<PrivacyVideo> data) {
        // dropThumbnails sets the thumbnail to null on the caller's own objects, not on copies, so
        // the list the view still holds loses its thumbnails as well.
        startService("action_delete", dropThumbnails(data), null);
    }

    /**
     * Loads the hidden videos of one album (or of all albums for "album_all"), grouped by the
     * folder they came from, into onAlbumsLoaded.
     */
    @Override
    public void loadAlbums(String albumPath, String albumName) {
        if (context == null || model == null) return;
        // Groups by the parent folder of each source path, in the order the folders are first
        // seen. For example, sources /a/x.mp4, /b/y.mp4, /a/z.mp4 give album "a" with [x, z], then
        // album "b" with [y].
        track(model.queryVideos(albumPath, albumName)
                .map(new Func1<List<PrivacyVideo>, List<VideoAlbum>>() {
                    @Override
                    public List<VideoAlbum> call(List<PrivacyVideo> videos) {
                        Map<String, List<PrivacyVideo>> folders = new LinkedHashMap<>();
                        for (PrivacyVideo video : videos) {
                            // Rows whose private file is missing are skipped before grouping, so
                            // they never create an empty album.
                            if (!exists(video)) continue;
                            String folder = new File(video.getSourcePath()).getParent();
                            if (!folders.containsKey(folder)) {
                                folders.put(folder, new ArrayList<PrivacyVideo>());
                            }
                            folders.get(folder).add(video);
                        }
                        List<VideoAlbum> albums = new ArrayList<>();
                        for (Map.Entry<String, List<PrivacyVideo>> entry : folders.entrySet()) {
                            VideoAlbum album = new VideoAlbum();
                            // The folder's last path segment is the album name; the full parent
                            // path is kept as its path.
                            album.setName(new File(entry.getKey()).getName());
                            album.setPath(entry.getKey());
                            album.setVideos(entry.getValue());
                            albums.add(album);
                        }
                        return albums;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoAlbum>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error onAlbumsLoaded is not called, so the view keeps what it showed
                        // before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<VideoAlbum> albums) {
                        view.onAlbumsLoaded(albums);
                    }
                }));
    }

    /**
     * Decrypts the video in place for playing and hands its uri to onPlayUriReady.
     */
    @Override
    public void playVideo(PrivacyVideo video) {
        if (context == null || model == null) return;
        // A local copy, for the same reason as in encryptLeftoversAndLoad.
        final VideoManager videoModel = model;
        track(Observable.just(video)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyVideo, String>() {
                    @Override
                    public String call(PrivacyVideo privacyVideo) {
                        // decryptForPlaying does the decryption on the io thread; the path it
                        // returns is turned into a file uri on the main thread.
                        return videoModel.decryptForPlaying(privacyVideo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String path) {
                        // A null path means there is nothing to play, and the view is not called.
                        if (path != null) {
                            view.onPlayUriReady(Uri.fromFile(new File(path)));
                        }
                    }
                }));
    }

    /**
     * Encrypts the played videos again.
     */
    @Override
    public void encryptPlayed(List<String> paths) {
        // Unlike startService, this checks only the context, not the model, because the paths go
        // to the service as plain strings.
        if (paths == null || paths.isEmpty() || context == null) return;
        Intent intent = new Intent(context, FileProcesseService.class);
        intent.putExtra("process_type", 101);
        // The list is copied into an ArrayList because the intent extra accepts only that type.
        // The process type and extra key match startService, while the action differs.
        intent.putStringArrayListExtra("data_list", new ArrayList<>(paths));
        intent.setAction("action_encrypt_play");
        context.startService(intent);
    }

    /**
     * Unhides the videos: back to where they were hidden from, rows removed.
     */
    @Override
    public void unhideVideos(List<PrivacyVideo> videos) {
        startService("action_decrypt", dropThumbnails(videos), null);
    }

    /**
     * Makes plain copies of the videos and hands their uris to onShareUrisReady to share.
     */
    @Override
    public void shareVideos(List<PrivacyVideo> videos) {
        if (videos == null || videos.isEmpty() || context == null || model == null) return;
        final VideoManager videoModel = model;
        // Observable.from emits each video and toList gathers the paths in the same order into one
        // list. A failure for any single video fails the whole share, and onError runs instead of
        // onNext.
        track(Observable.from(videos)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyVideo, String>() {
                    @Override
                    public String call(PrivacyVideo video) {
                        return videoModel.decryptForSharing(video);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The progress is hidden on failure too, so it does not stay up when
                        // nothing is shared.
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(List<String> paths) {
                        List<Uri> uris = new ArrayList<>();
                        // Null paths are skipped, so the uri list can be shorter than the
                        // selection, or even empty.
                        for (String path : paths) {
                            if (path != null) {
                                uris.add(Uri.fromFile(new File(path)));
                            }
                        }
                        view.hideProgress();
                        view.onShareUrisReady(uris);
                    }
                }));
    }

    /**
     * Builds the intent shared by hide, delete and unhide. Nothing starts for a null or empty list
     * or after release. process_type is always 101, and "process_extra" is set only when extra is
     * not null.
     */
    private void startService(String action, List<PrivacyVideo> videos, String extra) {
        if (videos == null || videos.isEmpty() || context == null) return;
        Intent intent = new Intent(context, FileProcesseService.class);
        intent.putExtra("process_type", 101);
        if (extra != null) {
            intent.putExtra("process_extra", extra);
        }
        // The list is copied because the parcelable extra needs an ArrayList.
        intent.putParcelableArrayListExtra("data_list", new ArrayList<>(videos));
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * The thumbnails stay out of the service's intent.
     */
    private List<PrivacyVideo> dropThumbnails(List<PrivacyVideo> videos) {
        // Changes the given objects in place and returns the same list, so null passes through and
        // startService then ignores it.
        if (videos != null) {
            for (PrivacyVideo video : videos) {
                video.setThumbnail(null);
            }
        }
        return videos;
    }

    /**
     * A hidden file may sit at its private path as is or with the source file's extension added.
     * For path /store/abc and source /sd/clip.mp4 it checks /store/abc, then /store/abc.mp4. A
     * source name without a dot only gets the first check. lastIndexOf takes only the last
     * extension, so a.tar.gz adds ".gz".
     */
    private static boolean exists(PrivacyVideo video) {
        if (new File(video.getPath()).exists()) return true;
        String name = new File(video.getSourcePath()).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && new File(video.getPath() + name.substring(dot)).exists();
    }

    /**
     * Returns its argument unchanged, so callers can track and return in one expression.
     */
    private Subscription track(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }
}
