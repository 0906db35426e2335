/*
 * Holds all data work for hidden videos. Table reads go through StorIO, while device videos come
 * from a single MediaStore query. insertVideo reads the thumbnail and encrypts one file,
 * insertVideos stores the rows and deleteFromMediaStore drops the gallery entries. restoreVideo
 * and removeVideoRecords undo a hide. Play and share leave plain files that encryptLeftovers
 * encrypts again, and three resolvers map PrivacyVideo to the columns and back.
 */
package com.alsatec.privatesystem.media.video.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.ImageFileProcessor;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.db.VideoUris;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The video model: the "videos" table (through StorIO, so queries re-emit when it changes), the
 * device's MediaStore videos and the encrypted files in the private store.
 */
public class VideoManager implements MediaContract.VideoModel {

    /**
     * One instance per process, built on the application context.
     */
    private static VideoManager instance;

    private Context context;

    /**
     * Built once with the three PrivacyVideo resolvers, so put, get and delete of that class need
     * no mapping per call.
     */
    private StorIOSQLite dataStore;

    private VideoManager(Context context) {
        this.context = context;
        dataStore = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(VideoUris.getInstance(context))
                .addTypeMapping(PrivacyVideo.class, SQLiteTypeMapping.<PrivacyVideo>builder()
                        .putResolver(new VideoPutResolver())
                        .getResolver(new VideoGetResolver())
                        .deleteResolver(new VideoDeleteResolver())
                        .build())
                .build();
    }

    public static synchronized VideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The device's videos outside the private store, newest first, each shaped like
     * MediaFileUtils.buildVideoFromUri gives it: sourcePath the device file, path a new private
     * destination.
     */
    @Override
    public Observable<List<PrivacyVideo>> queryAllVideos() {
        return Observable.fromCallable(new Callable<List<PrivacyVideo>>() {
            @Override
            public List<PrivacyVideo> call() {
                List<PrivacyVideo> videos = new ArrayList<>();
                // Paths containing ".PrivateSystem" are excluded, so files already in the private
                // store are not offered again.
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.TITLE,
                                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                MediaStore.Video.VideoColumns.SIZE,
                                MediaStore.Video.VideoColumns.DURATION},
                        MediaStore.Video.VideoColumns.DATA + " NOT LIKE ?",
                        new String[]{"%.PrivateSystem%"},
                        MediaStore.Video.VideoColumns._ID + " DESC");
                // A null cursor gives an empty list rather than an error.
                if (cursor == null) {
                    return videos;
                }
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // The source's storage type picks the volume passed to resolveStoragePath
                        // and is stored with the video.
                        int fileType = StorageUtils.getStorageType(path);
                        PrivacyVideo video = new PrivacyVideo();
                        video.setSourcePath(path);
                        // Only a destination path is built here; nothing is written or moved.
                        video.setPath(StorageUtils.resolveStoragePath(context,
                                MediaFileUtils.buildPrivatePath(101), fileType));
                        video.setTitle(cursor.getString(1));
                        video.setDisplayName(cursor.getString(2));
                        video.setMimeType(cursor.getString(3));
                        // Size comes from the file on disk, not from the SIZE column; a missing
                        // file gives 0.
                        video.setSize(new File(path).length());
                        video.setDuration(cursor.getLong(5));
                        // addedTime is the time of the query, not of the file.
                        video.setAddedTime(String.valueOf(System.currentTimeMillis()));
                        video.setFileType(fileType);
                        videos.add(video);
                    }
                } finally {
                    // The cursor is closed even if a row throws.
                    cursor.close();
                }
                return videos;
            }
        });
    }

    @Override
    public Observable<List<PrivacyVideo>> queryRecentVideos() {
        // Same rows as queryVideos with an empty bucket.
        return dataStore.get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(Query.builder().table("videos")
                        .where("bucket_name IS NULL")
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .createObservable();
    }

    /**
     * An empty bucket gives the rows with no album, "album_all" every row in an album, any other
     * bucket that album's rows, narrowed to source paths under path when one is given.
     */
    @Override
    public Observable<List<PrivacyVideo>> queryVideos(String path, String bucket) {
        // Example: bucket "Camera" with path "/sdcard/DCIM/Camera" gives bucket_name = 'Camera'
        // AND source_path LIKE '/sdcard/DCIM/Camera/%'. A path is used only with a named album.
        Query.CompleteBuilder query = Query.builder().table("videos").orderBy("_id DESC");
        if (TextUtils.isEmpty(bucket)) {
            query.where("bucket_name IS NULL");
        } else if (TextUtils.equals(bucket, "album_all")) {
            query.where("bucket_name IS NOT NULL");
        } else if (TextUtils.isEmpty(path)) {
            query.where("bucket_name = ?").whereArgs(bucket);
        } else {
            query.where("bucket_name = ? AND source_path LIKE ?").whereArgs(bucket, path + File.separator + "%");
        }
        return dataStore.get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(query.build())
                .prepare()
                .createObservable();
    }

    /**
     * The private file decrypted to "<private><ext>" to share (encryptLeftovers encrypts it back); null if
     * that fails.
     */
    @Override
    public String decryptForSharing(PrivacyVideo video) {
        // Example: source "clip.mp4" and private path P give the plain path "P.mp4".
        String plainPath = video.getPath() + getSuffix(video);
        // An existing plain copy is reused without decrypting again; a decryptFile result of 0
        // counts as success.
        if (new File(plainPath).exists()
                || CryptoUtils.decryptFile(video.getPath(), plainPath) == 0) {
            return plainPath;
        }
        return null;
    }

    /**
     * Decrypts the private file in place for playing and gives its path; encryptFile puts it back.
     */
    @Override
    public String decryptForPlaying(PrivacyVideo video) {
        String path = video.getPath();
        // A file that is already plain is returned as is; a non-zero decrypt result gives null.
        if (CryptoUtils.isEncrypted(path) && CryptoUtils.decryptFile(path, null) != 0) {
            return null;
        }
        return path;
    }

    /**
     * Encrypts what playing or sharing left plain in the private store: a file decrypted in place
     * for playing, or moved to "<private><ext>" for sharing.
     */
    @Override
    public void encryptLeftovers() {
        // Reads every row blocking on the calling thread.
        List<PrivacyVideo> videos = dataStore.get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(Query.builder().table("videos").build())
                .prepare()
                .executeAsBlocking();
        for (PrivacyVideo video : videos) {
            File file = new File(video.getPath());
            File plainCopy = new File(video.getPath() + getSuffix(video));
            // A private file that exists but is plain, left by decryptForPlaying, is encrypted in
            // place. A missing private file with a plain share copy gets the copy encrypted back
            // to the private path.
            if (file.exists() && !CryptoUtils.isEncrypted(file.getPath())) {
                encryptFile(file.getPath());
            } else if (!file.exists() && plainCopy.exists()) {
                ImageFileProcessor.encryptFile(context, plainCopy.getPath(), file.getPath());
            }
        }
    }

    /**
     * Takes the thumbnail from the source while it is still there, then encrypts the source into
     * the private path.
     */
    public void insertVideo(PrivacyVideo video) {
        // Only the thumbnail is set on the object; the row itself is written by insertVideos.
        video.setThumbnail(MediaFileUtils.getVideoThumbnailBytes(context, video));
        ImageFileProcessor.encryptFile(context, video.getSourcePath(), video.getPath());
    }

    public void insertVideos(List<PrivacyVideo> videos) {
        // Blocking batch put through VideoPutResolver.
        dataStore.put().objects(videos).prepare().executeAsBlocking();
    }

    /**
     * Removes the hidden sources from the device's gallery (encrypting moved the files).
     */
    public void deleteFromMediaStore(List<PrivacyVideo> videos) {
        for (PrivacyVideo video : videos) {
            // One delete per video, matched on the exact source path.
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{video.getSourcePath()});
        }
    }

    /**
     * Decrypts (moves) the private file back to the path it was hidden from and lets the gallery
     * see it.
     */
    public void restoreVideo(PrivacyVideo video) {
        String from = video.getPath();
        if (!new File(from).exists()) {
            // When the private file is missing, the plain share copy is restored instead.
            from = from + getSuffix(video);
        }
        ImageFileProcessor.decryptAndScan(context, from, video.getSourcePath());
    }

    public void removeVideoRecords(List<PrivacyVideo> videos) {
        // Deletes by _id through the delete resolver; files are not touched here.
        dataStore.delete().objects(videos).prepare().executeAsBlocking();
    }

    /**
     * Deletes the private file, and its plain copy if one was made for sharing.
     */
    public void deleteVideo(PrivacyVideo video) {
        // Both deletes always run; a missing file simply is not deleted.
        new File(video.getPath()).delete();
        new File(video.getPath() + getSuffix(video)).delete();
    }

    /**
     * Encrypts a private file again in place after it was played.
     */
    public void encryptFile(String path) {
        ImageFileProcessor.encryptFile(context, path, null);
    }

    /**
     * The source's extension with its dot, "" when it has none.
     */
    private static String getSuffix(PrivacyVideo video) {
        // Only the file name is searched, so dots in folders do not count. Example:
        // "/sdcard/Movies/a.b.mp4" gives ".mp4" and "/sdcard/Movies/clip" gives "".
        String name = new File(video.getSourcePath()).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private static class VideoPutResolver extends DefaultPutResolver<PrivacyVideo> {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull PrivacyVideo video) {
            // No values are set here; StorIO adds those from mapToContentValues.
            return InsertQuery.builder().table("videos").build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull PrivacyVideo video) {
            // StorIO first tries this update and falls back to the insert when no row matches,
            // which happens for a new video with id 0.
            return UpdateQuery.builder().table("videos")
                    .where("_id = ?").whereArgs(video.getId()).build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull PrivacyVideo video) {
            ContentValues values = new ContentValues();
            // Leaving _id out when it is 0 lets AUTOINCREMENT choose it.
            if (video.getId() != 0) {
                values.put("_id", video.getId());
            }
            values.put("thumbnail_data", video.getThumbnail());
            values.put("private_path", video.getPath());
            values.put("source_path", video.getSourcePath());
            values.put("storage_type", video.getFileType());
            // A null album stores NULL, which is what queryRecentVideos and the empty-bucket query
            // select.
            values.put("bucket_name", video.getAlbumName());
            values.put("title", video.getTitle());
            values.put("display_name", video.getDisplayName());
            values.put("mime_type", video.getMimeType());
            values.put("size", video.getSize());
            values.put("duration", video.getDuration());
            values.put("added_time", video.getAddedTime());
            return values;
        }
    }

    private static class VideoGetResolver extends DefaultGetResolver<PrivacyVideo> {
        @NonNull
        @Override
        public PrivacyVideo mapFromCursor(@NonNull Cursor cursor) {
            PrivacyVideo video = new PrivacyVideo();
            // getColumnIndexOrThrow throws when a query leaves a column out, so every query on
            // this table must select all columns.
            video.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            video.setThumbnail(cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail_data")));
            video.setPath(cursor.getString(cursor.getColumnIndexOrThrow("private_path")));
            video.setSourcePath(cursor.getString(cursor.getColumnIndexOrThrow("source_path")));
            video.setFileType(cursor.getInt(cursor.getColumnIndexOrThrow("storage_type")));
            video.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_name")));
            video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            video.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
            video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
            video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
            video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            video.setAddedTime(cursor.getString(cursor.getColumnIndexOrThrow("added_time")));
            return video;
        }
    }

    private static class VideoDeleteResolver extends DefaultDeleteResolver<PrivacyVideo> {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyVideo video) {
            // Rows are matched by _id only, so a video read from the table is needed.
            return DeleteQuery.builder().table("videos")
                    .where("_id = ?").whereArgs(video.getId()).build();
        }
    }
}
