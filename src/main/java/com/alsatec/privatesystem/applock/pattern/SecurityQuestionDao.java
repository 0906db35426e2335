/*
 * Reads and fills the "questions" table in PatternDbHelper's database. fillQuestionTable is static
 * and takes an already open database, seeding one row per built-in question string for each
 * language tag in languageResourceIds. Instances must call open before getQuestions,
 * getQuestionById or insertQuestion. getQuestions selects the rows whose language tag matches the
 * device locale, and readQuestion turns each cursor row into a SecurityQuestion.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alsatec.privatesystem.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SecurityQuestionDao {
    /**
     * Maps a language tag to the string-array resource holding its questions. The keys are the
     * values stored in language_tag and matched by getQuestions.
     */
    public static HashMap<String, Integer> languageResourceIds = new HashMap<String, Integer>();

    static {
        languageResourceIds.put("en", R.array.security_questions_en_US);
        languageResourceIds.put("zh_CN", R.array.security_questions_zh_CN);
        languageResourceIds.put("zh_TW", R.array.security_questions_zh_TW);
    }

    public static void fillQuestionTable(SQLiteDatabase database, Context context) {


        Log.d("PatternManager", "QuestionsDataSource fillQuestionTable:");
        // HashMap iteration order is unspecified, so which language's rows receive the lowest ids
        // is not fixed.
        for (String languageTag : languageResourceIds.keySet()) {
            String[] strings = context.getResources().getStringArray(
                    languageResourceIds.get(languageTag));
            for (String questionString : strings) {
                Log.d("PatternManager", "QuestionsDataSource languageTag:" + languageTag);
                Log.d("PatternManager", "QuestionsDataSource questionString:" + questionString);
                ContentValues values = new ContentValues();
                values.put("language_tag", languageTag);
                values.put("description", questionString);

                database.insert("questions", null, values);
            }
        }

    }

    private PatternDbHelper dbHelper;
    private SQLiteDatabase database;

    private String[] columns = {
            "id", "language_tag",
            "description"};

    private Context context;

    public SecurityQuestionDao(Context context) {
        dbHelper = PatternDbHelper.getInstance(context.getApplicationContext());
        this.context = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public ArrayList<SecurityQuestion> getQuestions() {
        String languageTag = getLocaleTag();
        // A locale such as "en_US" or "en_GB" is folded to "en", while "zh_CN" and "zh_TW" are
        // used as they are. Any other locale, such as "fr_FR", matches no rows and yields an empty
        // list.
        if (languageTag.charAt(0) == 'e' && languageTag.charAt(1) == 'n') {// 为了从数据库中读取内置英文问题
            languageTag = "en";
        }
        Cursor cursor = database.query("questions",
                columns, "language_tag =?",
                new String[] { languageTag }, null, null, null);
        if (cursor == null)
            throw new RuntimeException(
                    "query questions from database returned null cursor.");
        return readQuestions(cursor);
    }

    private ArrayList<SecurityQuestion> readQuestions(Cursor cursor) {
        ArrayList<SecurityQuestion> list = new ArrayList<SecurityQuestion>();
        while (cursor.moveToNext()) {
            list.add(readQuestion(cursor));
        }
        cursor.close();
        return list;
    }

    private SecurityQuestion readQuestion(Cursor cursor) {
        // The id is read with getInt and widened to long.
        long id = cursor.getInt(cursor.getColumnIndex("id"));
        String description = cursor.getString(cursor
                .getColumnIndex("description"));
        return new SecurityQuestion(id, description);
    }

    public String getLocaleTag() {
        return context.getResources().getConfiguration().locale.toString();
    }

    public SecurityQuestion getQuestionById(long questionId) {
        Cursor cursor = database.query("questions",
                columns, "id =?",
                new String[] { String.valueOf(questionId) }, null, null, null);
        // Unlike getQuestions, which returns an empty list, a missing row is an error here.
        if (cursor == null || !cursor.moveToNext())
            throw new RuntimeException(" Cannot find user question from id : "
                    + questionId);
        SecurityQuestion question = readQuestion(cursor);
        cursor.close();
        return question;
    }

    public long insertQuestion(SecurityQuestion question) {
        ContentValues values = new ContentValues();

        // Only the description is written, so the row has no language_tag and the equality filter
        // in getQuestions never returns it.
        values.put("description",
                question.getDescription());
        long insertId = database.insert("questions", null,
                values);
        return insertId;
    }
}
