/*
 * Opens pattern.db through a single helper built on the application context, so an activity passed
 * in is not kept. onCreate runs only when the file does not exist yet: it creates the three tables
 * and has SecurityQuestionDao fill the questions table using the stored context. onUpgrade is
 * empty, so a new version number would leave the tables unchanged.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The lock store: the password with its security question and answer (information), the lock
 * mode (lockmodes) and the security questions (questions).
 */
public class PatternDbHelper extends SQLiteOpenHelper {
    private static PatternDbHelper instance;
    private Context context;

    private PatternDbHelper(Context context) {
        super(context, "pattern.db", null, 1);
        this.context = context;
    }

    public static synchronized PatternDbHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and it is turned into the application
            // context.
            instance = new PatternDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE information (id INTEGER PRIMARY KEY AUTOINCREMENT, password TEXT, question_id INTEGER, answer TEXT)");
        db.execSQL("CREATE TABLE lockmodes (id INTEGER PRIMARY KEY AUTOINCREMENT, lock_mode INTEGER)");
        db.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, language_tag TEXT, description TEXT)");
        SecurityQuestionDao.fillQuestionTable(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
