/*
 * Moves SQLite database files to the directory from StorageUtils.getRootPath() instead of the
 * app's own database folder. It does this by overriding the Context calls that SQLiteOpenHelper
 * uses to open databases. Both openOrCreateDatabase overloads end in getDatabasePath, which builds
 * the file path and creates the directories.
 */
package com.alsatec.plugin.notes.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    public static final String rootPath = StorageUtils.getRootPath();
    public static final String dbPath = StorageUtils.getRootPath();

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped, and mode and factory are not passed on; the database opens
        // at whatever path getDatabasePath returns.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public File getDatabasePath(String name) {
        String dbFilePath = getDbFilePath(name);
        File result = new File(dbFilePath);
        ensureParentDir(result);
        StorageUtils.prepareDirectory(dbPath);
        return result;
    }

    private String getDbFilePath(String name) {
        // ".db" is appended only when missing, so "notes.db" and "notes" both resolve to dbPath +
        // separator + "notes.db".
        String filePath = dbPath + File.separator + name;
        if (!name.endsWith(".db")) {
            filePath += ".db";
        }
        return filePath;
    }

    private void ensureParentDir(File f) {
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
    }
}
