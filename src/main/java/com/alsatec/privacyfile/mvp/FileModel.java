/*
 * Hides files by encrypting them into a private path, recording each one in a local SQLite table
 * and removing its source from the media store, and it can restore, share, open, delete or count
 * them later. A shared instance from getInstance builds two StorIO stores in initStores: the
 * SQLite store maps PrivacyFile through the mapper classes, and the content-resolver store queries
 * and deletes media store rows. The disk lookups look for a stored file in two places: privatePath
 * itself, and privatePath plus the extension of sourcePath. release clears the shared instance, so
 * the next getInstance builds a new one.
 */
package com.alsatec.privacyfile.mvp;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.text.TextUtils;

import com.alsatec.privacyfile.database.FileByIdQuery;
import com.alsatec.privacyfile.database.FileContentMapper;
import com.alsatec.privacyfile.database.FileCursorMapper;
import com.alsatec.privacyfile.database.FilesDatabaseHelper;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.FileProcessor;
import com.alsatec.privacyfile.helpers.MediaStoreUris;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * Shared model for hidden files. It uses storIOSQLite for the local record database and
 * storIOContentResolver for media queries through the content resolver. A stored file is found
 * either at privatePath, or as a decrypted copy at privatePath plus the extension of sourcePath.
 */
public class FileModel implements PrivacyFileContract.Model {

    /**
     * Shared instance handed out by getInstance; it is null until the first call and becomes null
     * again after release.
     */
    private static FileModel instance;
    /**
     * Record store for the "files" table; PrivacyFile puts, gets and deletes go through the
     * resolvers registered in initStores.
     */
    private StorIOSQLite storIOSQLite;
    /**
     * Used only for media store queries and deletes, never for the record table.
     */
    private StorIOContentResolver storIOContentResolver;
    /**
     * Application context when built through getInstance; it is passed to the mappers, the
     * encryption helpers and path resolution.
     */
    private Context context;

    /**
     * Builds a model that is separate from the shared instance; getInstance is the path that
     * reuses one model and swaps in the application context.
     */
    public FileModel(Context context) {
        this.context = context;
        initStores(context);
    }

    /**
     * Both stores are set up once here. Methods that touch the record table or the media store
     * assume they are non-null, which stops holding after release.
     */
    private void initStores(Context context) {
        FilesDatabaseHelper sqliteOpenHelper = FilesDatabaseHelper.getInstance(context);
        // PrivacyFile is the only mapped type: put writes through FileContentMapper, get reads
        // through FileCursorMapper and delete goes through FileByIdQuery, so put().object and
        // delete().objects in this class depend on this mapping.
        storIOSQLite = DefaultStorIOSQLite
                .builder()
                .sqliteOpenHelper(sqliteOpenHelper)
                .addTypeMapping(PrivacyFile.class, SQLiteTypeMapping.<PrivacyFile>builder()
                        .putResolver(new FileContentMapper(context))
                        .getResolver(new FileCursorMapper(context))
                        .deleteResolver(new FileByIdQuery())
                        .build()).build();

        storIOContentResolver = DefaultStorIOContentResolver
                .builder()
                .contentResolver(context.getContentResolver())
                .build();
    }

    /**
     * Synchronized so that two first calls cannot both create an instance; only the application
     * context is kept, whatever context the caller passes.
     */
    public static synchronized FileModel getInstance(Context context) {
        if (instance == null) {
            instance = new FileModel(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Observable<List<PrivacyFile>> queryMediaFiles() {
        // Reads five columns from the external files uri, newest modification first, limited by
        // the document selection and to sizes above 128 bytes. take(1) ends the stream after the
        // first list instead of following later changes, so subscribers reach onCompleted.
        return storIOContentResolver.get().listOfObjects(PrivacyFile.class).withQuery(
                com.pushtorefresh.storio.contentresolver.queries.Query.builder()
                        .uri(MediaStoreUris.EXTERNAL_FILES_URI)
                        .columns(new String[]{
                                Files.FileColumns._ID,
                                Files.FileColumns.DATA,
                                Files.FileColumns.DATE_MODIFIED,
                                Files.FileColumns.SIZE,
                                Files.FileColumns.MIME_TYPE
                        })
                        .sortOrder(Files.FileColumns.DATE_MODIFIED + " desc")
                        .where(PrivacyFileHelper.buildDocumentSelection(context) + " AND " + Files.FileColumns.SIZE + " >128 ")
                        .build()).withGetResolver(new DefaultGetResolver<PrivacyFile>() {
            @Override
            public PrivacyFile mapFromCursor(Cursor cursor) {
                return toPrivacyFile(cursor);
            }

            // The id comes from the media row, but the date comes from the file on disk through
            // lastModified and not from the DATE_MODIFIED column, so a file missing on disk gets
            // 0.
            public PrivacyFile toPrivacyFile(Cursor cursor) {
                String filePath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                PrivacyFile file = new PrivacyFile();
                file.setId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns._ID)));
                file.setTitle(PrivacyFileHelper.getFileName(filePath));
                file.setSourcePath(filePath);
                file.setDate(new File(filePath).lastModified());
                file.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                file.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                return file;
            }
        }).prepare().asRxObservable().take(1);
    }

    @Override
    public Observable<List<PrivacyFile>> queryPrivacyFiles() {
        // There is no take(1) here, so the observable stays open and emits again when StorIO
        // reports changes to the table.
        return storIOSQLite.get()
                .listOfObjects(PrivacyFile.class)
                .withQuery(Query.builder()
                        .table("files")
                        .orderBy(BaseColumns._ID + " DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }

    @Override
    public void addFile(PrivacyFile file) {
        // privatePath must have a parent directory. It is created here when missing.
        File toDirFile = new File(file.getPrivatePath()).getParentFile();
        // mkdirs is tried only when the directory is missing. If it fails and getStorageType of
        // the source is not 10, the method throws; with type 10 it goes on to encrypt anyway.
        if (!toDirFile.exists() && !toDirFile.mkdirs()) {
            if (StorageUtils.getStorageType(file.getSourcePath()) != 10) {
                throw new RuntimeException("Error access SD card, permission denied");
            }
        }
        // Zero means success; any other value throws and leaves both the record table and the
        // media store untouched.
        int result = FileProcessor.encryptFile(context, file.getSourcePath(), file.getPrivatePath());
        if (result != 0) {
            throw new RuntimeException("Encrypt file failed");
        } else {
            // The record is written only after encryption, and the media row is dropped last, so a
            // failing put keeps the source listed in the media store.
            storIOSQLite.put().object(file)
                    .prepare()
                    .executeAsBlocking();
            removeFromMediaStore(file);
        }
    }

    /**
     * Deletes media rows whose DATA column equals sourcePath. The delete runs asynchronously
     * through subscribe(), so addFile neither waits for it nor learns its result.
     */
    private void removeFromMediaStore(PrivacyFile file) {
        storIOContentResolver.delete().object(file).withDeleteResolver(new DefaultDeleteResolver<PrivacyFile>() {
            @Override
            protected DeleteQuery mapToDeleteQuery(PrivacyFile data) {
                return DeleteQuery.builder()
                        .uri(MediaStoreUris.EXTERNAL_FILES_URI)
                        .where(Files.FileColumns.DATA + " =?")
                        .whereArgs(new Object[]{data.getSourcePath()})
                        .build();
            }
        }).prepare().asRxObservable().subscribe();
    }

    /**
     * Tries privatePath first, then privatePath plus extension. For "a.jpg" the extension is
     * ".jpg"; a sourcePath without a '.' has none.
     */
    @Override
    public void restoreFile(PrivacyFile file) {
        String privatePath = file.getPrivatePath();
        String sourcePath = file.getSourcePath();
        String extension = PrivacyFileHelper.getFileExtension(sourcePath);
        File decryptFile = new File(privatePath);
        if (!decryptFile.exists()) {
            // If neither path exists, privatePath keeps its original value and decryption is still
            // attempted on it.
            decryptFile = new File(privatePath + extension);
            if (decryptFile.exists()) {
                privatePath = decryptFile.getPath();
            }
        }
        // The false argument is passed as is. Only a zero return removes the stored file, so a
        // failed decryption leaves it on disk.
        int res = FileProcessor.decryptFileWithScan(context, privatePath, sourcePath, false);
        if (res == 0) {
            deleteEncryptedFile(file);
        }
    }

    /**
     * Deletes whichever form exists, preferring privatePath. Does nothing when neither exists.
     */
    private void deleteEncryptedFile(PrivacyFile file) {
        String privatePath = file.getPrivatePath();
        String sourcePath = file.getSourcePath();
        String extension = PrivacyFileHelper.getFileExtension(sourcePath);
        File deleteFile = new File(privatePath);
        if (!deleteFile.exists()) {
            deleteFile = new File(privatePath + extension);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        } else {
            deleteFile.delete();
        }
    }

    /**
     * Reuses an existing decrypted copy. Otherwise decrypts into privatePath plus extension.
     * Returns null when decryption returns non-zero or throws.
     */
    @Override
    public String copyForShare(PrivacyFile file) {
        String privatePath = file.getPrivatePath();
        String sourcePath = file.getSourcePath();
        // Takes the extension straight from lastIndexOf: "/a/b.jpg" gives ".jpg". For a sourcePath
        // without '.', lastIndexOf returns -1 and substring throws before the try below is
        // reached.
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        String targetPath = privatePath + extension;
        if (new File(targetPath).exists()) {
            return targetPath;
        }
        // Any exception from decryption is caught and printed, and the method falls through to
        // return null.
        try {
            if (CryptoUtils.decryptFile(privatePath,
                    targetPath) == 0) {
                return targetPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the decrypted copy when present. An encrypted file is decrypted with a null target
     * and privatePath is returned. Null is returned only when that decryption fails. A file that is
     * not encrypted is returned as is.
     */
    @Override
    public String getOpenPath(PrivacyFile file) {
        String privatePath = file.getPrivatePath();
        String sourcePath = file.getSourcePath();
        // Same extension rule as copyForShare: a sourcePath without '.' makes substring throw
        // here.
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        String targetPath = privatePath + extension;
        // The decrypted copy is checked before privatePath, the reverse of the order that
        // restoreFile and deleteEncryptedFile use.
        if (new File(targetPath).exists()) {
            return targetPath;
        }
        if (CryptoUtils.isEncrypted(privatePath)) {
            if (CryptoUtils.decryptFile(privatePath,
                    null) != 0) {
                return null;
            }
        }
        return privatePath;
    }

    @Override
    public void deleteFile(PrivacyFile data) {
        // Removes only the file on disk; the record is removed by removeFiles, which the presenter
        // calls separately.
        deleteEncryptedFile(data);
    }

    @Override
    public void removeFiles(List<PrivacyFile> data) {
        // Deletes through the FileByIdQuery resolver and blocks the calling thread; files on disk
        // are not touched.
        storIOSQLite.delete().objects(data).prepare().executeAsBlocking();
    }

    @Override
    public void updateRecord(PrivacyFile data) {
        // Blocking put through FileContentMapper, the same call addFile uses for a new record.
        storIOSQLite.put()
                .object(data).prepare().executeAsBlocking();
    }

    @Override
    public void syncFiles() {
        String rootDirPath = StorageUtils.getPrivateRootDir();
        File rootFile = new File(rootDirPath);
        // When the root is missing it is created, and nothing is scanned on this call.
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        } else {
            if (rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                // Each entry is handled on its own, and encryption results are ignored, so one
                // failing file does not stop the loop.
                for (File file : files) {
                    String name = file.getName();
                    String path = file.getPath();
                    // Names that contain ".db", such as "files.db" or "files.db-journal", and the
                    // exact name ".nomedia" are left as they are.
                    if (name.contains(".db") || TextUtils.equals(name, ".nomedia")) {
                        continue;
                    }
                    boolean isEncrypted = CryptoUtils
                            .isEncrypted(file.getPath());
                    if (isEncrypted) {
                        continue;
                    }
                    // For "photo.jpg" the target is the same path without ".jpg", which matches
                    // the privatePath plus extension layout the lookups expect. A name without '.'
                    // is encrypted with a null target.
                    if (name.contains(".")) {
                        path = path.substring(0, path.lastIndexOf("."));
                        FileProcessor.encryptFile(context, file.getPath(), path);
                    } else {
                        FileProcessor.encryptFile(context, path, null);
                    }
                }
            }
        }
    }

    /**
     * Starts from the row count of "files" and subtracts each row with neither private_path nor
     * private_path plus the extension of source_path on disk. For example, 5 rows with 2 missing
     * gives 3. A non-zero storage_type resolves the path first.
     */
    public Observable<Integer> countValidFiles () {
        return storIOSQLite.get().numberOfResults().withQuery(Query.builder()
                .table("files").build())
                .withGetResolver(new com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver<Integer>() {
                    @Override
                    public Integer mapFromCursor(Cursor cursor) {
                        return countExisting(cursor);
                    }

                    public Integer countExisting(Cursor cursor) {
                        // The count starts at the full row count and only decreases, so the result
                        // stays between 0 and the row count, and an empty table gives 0.
                        int validCount = cursor.getCount();

                        while (cursor.moveToNext()) {
                            int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));
                            String sourcePath = cursor.getString(cursor.getColumnIndex("source_path"));
                            String privatePath = cursor.getString(cursor.getColumnIndex("private_path"));
                            if (storageType != 0) {
                                privatePath = StorageUtils.resolveStoragePath(context, privatePath, storageType);
                            }
                            if (!new File(privatePath).exists() && !new File(privatePath + PrivacyFileHelper.getFileExtension(sourcePath)).exists()) {
                                validCount--;
                            }
                        }

                        return validCount;
                    }
                })
                .prepare()
                .asRxObservable();
    }

    /**
     * An instance method that tears down the static instance, whichever object it is called on.
     * Presenters that already hold the model keep the cleared object, while the next getInstance
     * builds a new one.
     */
    public void release () {
        if (instance != null) {
            instance.context = null;
            instance.storIOSQLite = null;
            instance.storIOContentResolver = null;
            instance = null;
        }
    }
}
