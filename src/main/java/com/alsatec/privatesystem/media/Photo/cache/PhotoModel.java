/*
 * Links the hidden-photo feature to two stores and to the files on disk. It reads candidate image
 * paths from the device MediaStore and deletes MediaStore rows once photos are hidden. It also
 * keeps PrivacyPhoto records in a local SQLite "images" table through StorIO, using custom put,
 * get and delete resolvers. Its file methods encrypt sources into private paths, decrypt for
 * viewing, sharing or restoring, and delete private copies. Those methods look for a photo's file
 * at its private path or at the private path plus the source file's extension, which is where
 * decryptForSharing writes its plain copy.
 */
package com.alsatec.privatesystem.media.Photo.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper;
import com.alsatec.privatesystem.media.Photo.db.PhotoDeleteResolver;
import com.alsatec.privatesystem.media.Photo.db.PhotoGetResolver;
import com.alsatec.privatesystem.media.Photo.db.PhotoPutResolver;
import com.alsatec.privatesystem.media.mvp.MediaContract;
import com.alsatec.privatesystem.media.util.ImageFileProcessor;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;

import java.io.File;
import java.util.List;

public class PhotoModel implements MediaContract.PhotoModel {

    private static final String TAG = "PhotoModel";

    private Context context;

    private StorIOSQLite dataStore;

    private StorIOContentResolver mediaQuery;

    private static PhotoModel instance;

    private PhotoModel(Context context) {
        this.context = context;
        initStores();
    }

    /**
     * The singleton holds the application context, not the caller's; any context passed once the
     * instance exists is ignored.
     */
    public static synchronized PhotoModel getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoModel(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * The PrivacyPhoto type mapping is registered here, so every put, get and delete of
     * PrivacyPhoto objects through dataStore goes through these three resolvers, each built with
     * the application context.
     */
    private void initStores() {
        PhotoDbHelper openHelper = PhotoDbHelper.getInstance(context);
        dataStore = DefaultStorIOSQLite.builder().sqliteOpenHelper(openHelper)
                .addTypeMapping(PrivacyPhoto.class, SQLiteTypeMapping.<PrivacyPhoto>builder()
                        .putResolver(new PhotoPutResolver(context))
                        .getResolver(new PhotoGetResolver(context))
                        .deleteResolver(new PhotoDeleteResolver(context))
                        .build())
                .build();
        mediaQuery = DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();
    }

    @Override
    public rx.Observable<List<String>> queryPhotoPaths() {

        // Uses the same filter as PhotoBucketLoader but returns only paths, newest MediaStore row
        // first (_ID DESC); take(1) completes the stream after the first list, so later MediaStore
        // changes are not delivered.
        return mediaQuery.get().listOfObjects(String.class)
                .withQuery(com.pushtorefresh.storio.contentresolver.queries.Query.builder()
                        .uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .columns(new String[]{MediaStore.Images.ImageColumns.DATA})
                        .where("_data NOT LIKE '%.PrivateSystem%' AND _size >128 ")
                        .sortOrder(MediaStore.Images.ImageColumns._ID + " DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<String>() {
                    @Override
                    public String mapFromCursor(Cursor cursor) {
                        return mapPath(cursor);
                    }

                    public String mapPath(Cursor cursor) {
                        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                })
                .prepare()
                .asRxObservable()
                .take(1);
    }


    @Override
    public rx.Observable<List<PrivacyPhoto>> queryRecentPhotos() {
        // Returns only records whose bucketname is NULL, newest _id first; StorIO's
        // createObservable emits again whenever the images table changes.
        return dataStore.get()
                .listOfObjects(PrivacyPhoto.class)
                .withQuery(Query.builder().table("images")
                        .where("bucketname IS NULL ")
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .createObservable();
    }

    @Override
    public rx.Observable<List<PrivacyPhoto>> queryPhotos(String name, String bucket) {
        String where;
        // Three cases: a null or empty bucket selects records without a bucket; "album_all"
        // selects every record that has one; any other value matches that bucket exactly. The name
        // filter is applied only in the third case, e.g. bucket "Camera" with name "IMG" gives
        // bucketname = 'Camera' AND source_path LIKE '%IMG%'.
        if (TextUtils.isEmpty(bucket)) {
            where = "bucketname IS NULL ";
        } else if (TextUtils.equals(bucket, "album_all")) {
            where = "bucketname IS NOT NULL ";
        } else {
            where = "bucketname = " + DatabaseUtils.sqlEscapeString(bucket);
            // sqlEscapeString quotes the text and doubles any single quote, but % and _ typed in
            // name still act as LIKE wildcards.
            if (!TextUtils.isEmpty(name)) {
                where += " AND source_path LIKE " + DatabaseUtils.sqlEscapeString("%" + name + "%");
            }
        }
        Log.d(TAG, "loadPrivacyAlbumPhotoObervable: where= " + where);
        return dataStore.get()
                .listOfObjects(PrivacyPhoto.class)
                .withQuery(Query.builder().table("images")
                        .where(where)
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .createObservable();
    }

    /**
     * Encrypts the source into the private path and logs the result.
     */
    public void encryptPhoto(PrivacyPhoto photo) {
        // The result of encryptFile is only written to the log; callers get no success or failure.
        Log.e(TAG, "encrypt photo result"
                + ImageFileProcessor.encryptFile(context, photo.getSourcePath(), photo.getPrivatePath()));
    }

    public void insertPhotos(List<PrivacyPhoto> photos) {
        // Blocks the calling thread until StorIO has written every record through
        // PhotoPutResolver.
        dataStore.put().objects(photos).prepare().executeAsBlocking();
    }

    public void deleteFromMediaStore(List<PrivacyPhoto> photos) {
        // Builds one delete per photo, matching the MediaStore _data column exactly against the
        // photo's source path; the result is subscribed to but not read, so callers get no count
        // of deleted rows.
        mediaQuery.delete()
                .objects(photos)
                .withDeleteResolver(new DefaultDeleteResolver<PrivacyPhoto>() {
                    @Override
                    protected DeleteQuery mapToDeleteQuery(PrivacyPhoto privacyPhoto) {
                        return DeleteQuery.builder()
                                .uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                .where("_data =?")
                                .whereArgs(new Object[]{privacyPhoto.getSourcePath()})
                                .build();
                    }
                })
                .prepare()
                .asRxObservable()
                .subscribe();
    }

    private void deleteFile(PrivacyPhoto privacyPhoto) {
        String dstPath = privacyPhoto.getPrivatePath();
        String path = privacyPhoto.getSourcePath();
        // The source path must contain a '.', otherwise lastIndexOf gives -1 and substring throws;
        // the suffix keeps the dot, e.g. "/DCIM/a.jpg" gives ".jpg".
        String suffix = path.substring(path.lastIndexOf("."));

        File file = new File(dstPath);

        // At most one file is deleted: the plain private file if it exists, otherwise the suffixed
        // copy; the boolean from delete is ignored.
        if (!file.exists()) {
            File file2 = new File(dstPath + suffix);
            if (file2.exists()) {
                file2.delete();
            }
        } else {
            file.delete();
        }
    }

    public void restorePhoto(PrivacyPhoto privacyPhoto) {
        String from = privacyPhoto.getPrivatePath();
        String path = privacyPhoto.getSourcePath();
        String suffix = path.substring(path.lastIndexOf("."));

        File file = new File(from);

        // If the plain private file is missing, the suffixed copy is used as the source; if
        // neither exists, from stays the plain private path.
        if (!file.exists()) {
            File file2 = new File(from + suffix);
            if (file2.exists()) {
                from = file2.getPath();
            }
        }

        String to = path;

        // Photos without a bucket are restored into the PrivatePictures folder of their storage
        if (TextUtils.isEmpty(privacyPhoto.getBucketName())) {
            File newFile = new File(to);
            // The storage type is taken from the private file's path, so e.g. source "/DCIM/a.jpg"
            // restores to "<volume root>/PrivatePictures/a.jpg" on that volume; photos that have a
            // bucket name go back to their exact source path.
            to = new StringBuffer()
                    .append(StorageUtils.getVolumeRoot(context, StorageUtils.getStorageType(from)))
                    .append(File.separator)
                    .append("PrivatePictures")
                    .append(File.separator)
                    .append(newFile.getName())
                    .toString();
        }

        ImageFileProcessor.decryptAndScan(context, from, to);
    }

    @Override
    public String decryptForSharing(PrivacyPhoto privacyPhoto) {
        String path = privacyPhoto.getSourcePath();
        String suffix = path.substring(path.lastIndexOf("."));
        String dstPath = privacyPhoto.getPrivatePath();
        // For private "/p/abc" and source "x.png" the shared file is "/p/abc.png"; an existing
        // copy there is reused without decrypting again.
        File file = new File(dstPath + suffix);
        if (file.exists()) {
            return file.getPath();
        } else {
            try {
                // Decrypts into the suffixed path and leaves the encrypted file in place; only a
                // result of 0 is taken as success, and any other result or an exception yields
                // null.
                int result = CryptoUtils.decryptFile(dstPath, dstPath + suffix);
                if (result == 0) {
                    return dstPath + suffix;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public PrivacyPhoto deletePhotoFile(PrivacyPhoto privacyPhoto) {
        deleteFile(privacyPhoto);
        // Returns its argument unchanged after deleting the file; the database record is not
        // touched here.
        return privacyPhoto;
    }

    public void deletePrivacyRecords(List<PrivacyPhoto> photos) {
        // Removes only the database rows, through PhotoDeleteResolver; files on disk are handled
        // by deletePhotoFile.
        dataStore.delete().objects(photos).prepare().executeAsBlocking();
    }

    /**
     * Encrypts a private file again in place after it was viewed (the destination passed is null).
     */
    public void encryptFile(String privatePath) {
        ImageFileProcessor.encryptFile(context, privatePath, null);
    }

    @Override
    public String decryptForViewing(PrivacyPhoto photo) {
        String path;
        String dstPath = photo.getPrivatePath();
        String path2 = photo.getSourcePath();
        String suffix = path2.substring(path2.lastIndexOf("."));
        File file = new File(dstPath + suffix);

        // Three cases: an existing suffixed copy is returned as is; an encrypted private file is
        // decrypted in place (null destination) and returned, or null if decryptFile fails; any
        // other private file is returned unchanged.
        if (file.exists()) {
            path = dstPath + suffix;
        } else if (CryptoUtils.isEncrypted(dstPath)) {
            if (CryptoUtils.decryptFile(dstPath, null) != 0) {
                path = null;
            } else {
                path = dstPath;
            }
        } else {
            path = dstPath;
        }

        return path;
    }

    @Override
    public void encryptLeftovers() {
        String storePath = StorageUtils.getPrivateStorePath();
        File dstDir = new File(storePath);
        // mkdirs creates the private store directory if it does not exist.
        if (!dstDir.exists()) dstDir.mkdirs();
        File[] files = dstDir.listFiles();

        // Encrypt any plain files left in the private store
        for (File file : files) {
            String name = file.getName();
            String path = file.getPath();
            // Skips any name containing ".db" (so "x.db-journal" too), the .nomedia file, and
            // files CryptoUtils already reports as encrypted.
            if (file.getName().contains(".db")
                    || TextUtils.equals(file.getName(), ".nomedia")
                    || CryptoUtils.isEncrypted(file.getAbsolutePath())) {
                continue;
            }
            // A plain copy such as "/store/abc.jpg" is encrypted back to "/store/abc", the
            // extension-less private path; a file without a dot is encrypted in place.
            if (name.contains(".")) {
                String dst = path.substring(0, path.lastIndexOf("."));
                ImageFileProcessor.encryptFile(context, file.getPath(), dst);
            } else {
                ImageFileProcessor.encryptFile(context, file.getPath(), null);
            }
        }
    }
}
