/*
 * A Context wrapper that makes SQLite database names resolve to files under
 * StorageUtils.getRootPath(). It adds a .db suffix when the name lacks one and creates the parent
 * folder first. Both openOrCreateDatabase overrides go through getDatabasePath, so every route
 * resolves names the same way.
 */
package com.alsatec.privacyfile.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

// Places the database files under the storage root instead of the app's own database folder.
public class DatabasePathContext extends ContextWrapper {

    /**
     * Read once, when the class is loaded.
     */
    public static final String databaseRoot = StorageUtils.getRootPath();
    public static final String tempRoot = StorageUtils.getRootPath();

    public DatabasePathContext(Context context) {
        super(context);
    }
    @Override
    public File getDatabasePath(String name) {
        String path = resolveDatabaseName(name);
        File file = new File(path);
        ensureParentExists(file);
        StorageUtils.prepareDirectory(tempRoot);
        return file;
    }

    private void ensureParentExists(File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * For example, files.db becomes root/files.db and notes becomes root/notes.db. The suffix
     * check is case-sensitive, so FILES.DB gets .db added.
     */
    private String resolveDatabaseName(String name) {
        String path = databaseRoot + File.separator + name;
        if (!name.endsWith(".db")) {
            path += ".db";
        }
        return path;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
