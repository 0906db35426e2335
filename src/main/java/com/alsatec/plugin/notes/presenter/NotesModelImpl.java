/*
 * Gives the notes UI its data store through StorIO over SQLite. NotesDbHelper opens the database,
 * and a type mapping tells StorIO how to write, read and delete Note rows. One shared instance is
 * handed out by getInstance. Loads return an Rx Observable of the notes table, newest first. Saves
 * and deletes block the calling thread until the database call returns.
 */
package com.alsatec.plugin.notes.presenter;

import android.content.Context;
import android.util.Log;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.data.NoteCursorMapper;
import com.alsatec.plugin.notes.data.NoteDeleteQuery;
import com.alsatec.plugin.notes.data.NoteWriter;
import com.alsatec.plugin.notes.data.NotesDbHelper;

import java.util.List;

import rx.Observable;

public class NotesModelImpl implements NoteContract.NoteModel {
    private Context context;
    private StorIOSQLite database;
    private StorIOContentResolver resolver;
    /**
     * Created lazily by getInstance and never cleared, so the first context passed in stays
     * referenced for the life of the process.
     */
    private static NotesModelImpl instance;

    public NotesModelImpl(Context context) {
        this.context = context;
        initStores(context);
    }

    /**
     * The type mapping must cover Note.class before the put, get and delete calls below can
     * resolve objects of that type. NoteWriter handles puts, NoteCursorMapper builds Notes from
     * rows, and NoteDeleteQuery handles deletes.
     */
    private void initStores(Context context) {
        NotesDbHelper helper = NotesDbHelper.getInstance(context);
        database = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(helper)
                .addTypeMapping(Note.class,
                        SQLiteTypeMapping.<Note>builder()
                                .putResolver(new NoteWriter())
                                .getResolver(new NoteCursorMapper())
                                .deleteResolver(new NoteDeleteQuery())
                                .build())
                .build();

        resolver = DefaultStorIOContentResolver.builder()
                .contentResolver(context.getContentResolver())
                .build();
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance. The context argument
     * is ignored on every call after the first.
     */
    public static synchronized NotesModelImpl getInstance(Context context) {
        if (instance == null) {
            instance = new NotesModelImpl(context);
        }
        return instance;
    }

    @Override
    public Observable<List<Note>> loadPrivacyNotes() {

        Log.d("NotesModelImp", "loadPrivacyNotess: " );
        // Selects every row of the notes table, sorted on the date column descending so the newest
        // note is first. Each row is mapped to a Note by NoteCursorMapper.
        return database.get()
                .listOfObjects(Note.class)
                .withQuery(Query.builder()
                        .table("notes")
                        .orderBy("date DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }

    @Override
    public void saveNote(Note note) {
        Log.d("NotesModelImp", "saveNotes: notes="+note );
        // Insert or update goes through NoteWriter, and executeAsBlocking makes the caller wait
        // for the write.
        database.put().object(note)
                .prepare()
                .executeAsBlocking();
    }

    @Override
    public void deleteNote(Note note) {
        // Removal goes through NoteDeleteQuery and blocks the caller; NotePresenter.deleteNotes
        // calls it from an IO thread.
        database.delete().object(note)
                .prepare()
                .executeAsBlocking();
    }

}
