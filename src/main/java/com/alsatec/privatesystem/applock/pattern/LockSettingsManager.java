/*
 * Reads and writes the lock password, the security-question answer and a lock-mode number in the
 * SQLite database supplied by PatternDbHelper. Password rows live in the "information" table and
 * the mode lives in "lockmodes". open must be called before setPassword, loadPassword,
 * insertRecord, updatePassword or setLockMode, because they use the database field it sets.
 * getLockMode opens and closes the database by itself. loadPassword builds a LockSettings from the
 * first row and fetches the question text through SecurityQuestionDao.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

public class LockSettingsManager {
    private SQLiteDatabase database;
    private PatternDbHelper dbHelper;
    private String[] passwordColumns = {"id", "password", "question_id", "answer"};
    private String[] mLockModeColumns = {"id", "lock_mode"};

    private Context context;
    private static LockSettingsManager instance;

    public LockSettingsManager(Context context) {
        this.context = context;
        dbHelper = PatternDbHelper.getInstance(context);
    }

    /**
     * Returns null and keeps no instance while the storage permission is missing, so callers such
     * as LockModeManager must check for null. A later call, after the permission is granted,
     * builds the instance from the application context.
     */
    public static LockSettingsManager getInstance(Context context) {
        if (instance == null)
            if (hasStoragePermission(context)) {
                instance = new LockSettingsManager(context.getApplicationContext());
            }
        return instance;
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int perm = context.getPackageManager().checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }


    public void setPassword(String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        // Always targets the row with id 1, whereas updatePassword targets the id carried by a
        // loaded record.
        database.update("information", values, "id=1", null);
    }

    public LockSettings loadPassword() {
        Cursor cursor = database.query("information",
                passwordColumns, null, null, null, null, null);
        // A null cursor or an empty table yields an empty LockSettings, which tells callers that
        // no password has been set.
        if (cursor == null || !cursor.moveToNext())
            return emptyRecord(cursor);
        try {
            return readRecord(cursor);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            clearPassword();
            return emptyRecord(cursor);
        }
    }

    private LockSettings readRecord(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String pw = cursor.getString(cursor.getColumnIndex("password"));
        int questionId = cursor.getInt(cursor
                .getColumnIndex("question_id"));
        // The question id is read as an int and its text is looked up in the questions table. If
        // the question is missing, the DAO throws a RuntimeException, which the catch in
        // loadPassword does not handle.
        String question = getQuestionDescription(questionId);
        String answer = cursor.getString(cursor.getColumnIndex("answer"));
        LockSettings lockSettings = new LockSettings(id, pw, questionId, question, answer);
        cursor.close();
        return lockSettings;
    }

    private void clearPassword() {
        database.delete("information", null, null);
    }

    private LockSettings emptyRecord(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        return LockSettings.createEmpty();
    }

    private String getQuestionDescription(int questionId) {
        SecurityQuestionDao questionDao = new SecurityQuestionDao(context);
        questionDao.open();
        SecurityQuestion question = questionDao.getQuestionById(questionId);
        return question.getDescription();
    }

    public void insertRecord(LockSettings lockSettings) {
        ContentValues values = new ContentValues();
        values.put("password", lockSettings.getPassword());
        values.put("question_id", lockSettings.getQuestionId());
        values.put("answer", lockSettings.getAnswer());
        database.insert("information", null, values);
    }

    public void updatePassword(LockSettings currentSettings, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        database.update("information", values, "id=" + currentSettings.getId(), null);
    }

    public void setLockMode(int lockMode) {
        ContentValues values = new ContentValues();
        values.put("lock_mode", lockMode);
        // With no where clause, every row is updated. On an empty table nothing is written until
        // getLockMode inserts the default row.
        database.update("lockmodes", values, null, null);
    }

    public int getLockMode() {
        int currMode = 1;
        open();
        Cursor cursor = database.query("lockmodes",
                mLockModeColumns, null, null, null, null, null);
        // An empty table gets a default row with lock_mode 1, and 1 is returned, so the first read
        // seeds the table.
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("lock_mode", 1);
            database.insert("lockmodes", null, values);
        } else {
            if (cursor.moveToFirst()) {
                cursor.getInt(0);
                // Index 1 is lock_mode because mLockModeColumns lists id first.
                currMode = cursor.getInt(1);
            }
        }
        close();
        return currMode;
    }

}
