/*
 * Groups interface declarations with no code of their own for the photo and video screens. The
 * View interfaces declare screen actions, the Model interfaces declare queries that return RxJava
 * Observables of lists plus per-item methods that return path strings, and the Callback interfaces
 * carry results back as lists, Uris, messages and progress. The load actions in VideoView and
 * PhotoView return a Subscription, so whoever starts a load can also unsubscribe from it.
 */
package com.alsatec.privatesystem.media.mvp;

import rx.Observable;
import rx.Subscription;

import android.net.Uri;

import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbum;
import com.alsatec.privatesystem.media.Photo.bean.PhotoAlbumSummary;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.bean.VideoAlbum;

import java.util.ArrayList;
import java.util.List;

public class MediaContract {

    public interface ActionCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * VideoView
     */
    public interface VideoView {

        void release();

        void hideVideos(List<PrivacyVideo> data);

        void hideVideosInAlbums(List<PrivacyVideo> data);

        /**
         * The returned Subscription lets the caller cancel this load; loadHiddenVideos follows the
         * same pattern.
         */
        Subscription loadDeviceVideos();

        Subscription loadHiddenVideos();

        void encryptLeftoversAndLoad();

        void deleteVideos(List<PrivacyVideo> data);

        void loadAlbums(String albumPath, String albumName);

        void playVideo(PrivacyVideo video);

        /**
         * Takes plain file paths, unlike the other VideoView actions, which take PrivacyVideo
         * items.
         */
        void encryptPlayed(List<String> paths);

        void unhideVideos(List<PrivacyVideo> videos);

        void shareVideos(List<PrivacyVideo> videos);
    }

    /**
     * VideoModel
     */
    public interface VideoModel {

        /**
         * Each query emits a whole List in one item rather than one video at a time.
         */
        Observable<List<PrivacyVideo>> queryAllVideos();

        Observable<List<PrivacyVideo>> queryRecentVideos();

        Observable<List<PrivacyVideo>> queryVideos(String folderId, String searchWord);

        /**
         * Returns a path String; the matching callback methods receive Uris, so a conversion step
         * sits between them.
         */
        String decryptForSharing(PrivacyVideo item);

        String decryptForPlaying(PrivacyVideo item);

        void encryptLeftovers();
    }

    /**
     * Receives the results of VideoView actions, including the two Uri forms for sharing and
     * playing.
     */
    public interface VideoViewCallback {
        void onAlbumsLoaded(List<VideoAlbum> albums);

        void onShareUrisReady(List<Uri> uris);

        void onPlayUriReady(Uri uri);

        void hideProgress();

        void onOperationComplete(String message);

        void onMediaOperationDone(String message);

        void onDeviceVideosLoaded(List<PrivacyVideo> videos);

        void onHiddenVideosLoaded(List<PrivacyVideo> videos);
    }

    /**
     * PhotoView
     */
    public interface PhotoView {

        /**
         * Hiding works on path strings, while sharing, deleting and unhiding work on PrivacyPhoto
         * items.
         */
        void hidePhotos(List<String> paths);

        void hidePhotosInAlbums(List<String> paths);

        void sharePhotos(List<PrivacyPhoto> photos);

        void encryptLeftoversAndLoad();

        /**
         * Returns a Subscription, as loadHiddenPhotos does, so the load can be unsubscribed.
         */
        Subscription loadGalleryPhotos();

        Subscription loadHiddenPhotos();

        void deletePhotos(List<PrivacyPhoto> data);

        void release();

        void unhidePhotos(List<PrivacyPhoto> data);

        void loadAlbums(String albumPath, String albumName);
    }

    /**
     * PhotoModel
     */

    public interface PhotoModel {

        Observable<List<PrivacyPhoto>> queryPhotos(String folderId, String searchWord);

        Observable<List<PrivacyPhoto>> queryRecentPhotos();

        /**
         * Emits plain path strings, which fits onGalleryPhotosLoaded and hidePhotos taking paths.
         */
        Observable<List<String>> queryPhotoPaths();

        String decryptForSharing(PrivacyPhoto item);

        String decryptForViewing(PrivacyPhoto item);

        void encryptLeftovers();
    }

    /**
     * Carries an ArrayList of PhotoAlbumSummary, whereas PhotoViewCallback.onAlbumsLoaded carries
     * a List of PhotoAlbum.
     */
    public interface AlbumCallback {
        void showAlbums(ArrayList<PhotoAlbumSummary> objects);
    }

    /**
     * PhotoViewCallback
     */
    public interface PhotoViewCallback {
        /**
         * Takes a total item count together with the message text.
         */
        void showProgressDialog(int total, String message);

        void hideProgress();

        void onGalleryPhotosLoaded(List<String> paths);

        void onShareUrisReady(List<Uri> uris);

        void onHiddenPhotosLoaded(List<PrivacyPhoto> photos);

        void onOperationComplete(String message);

        void onAlbumsLoaded(List<PhotoAlbum> list);
    }
}
