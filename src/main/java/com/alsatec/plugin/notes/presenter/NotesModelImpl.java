package com.alsatec.plugin.notes.presenter;

import android.content.Context;
import android.util.Log;

import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.data.NoteCursorMapper;
import com.alsatec.plugin.notes.data.NoteDeleteQuery;
import com.alsatec.plugin.notes.data.NoteWriter;
import com.alsatec.plugin.notes.data.NotesDbHelper;

import java.util.List;

/**
 * Single shared store for notes, built on NotesDbHelper's database plus the content resolver.
 */
public class NotesModelImpl implements NoteContract.NoteModel {
    private Context context;
    private com.a.a.d.c_2 database;
    private com.a.a.a.c_2 resolver;
    private static NotesModelImpl instance;

    public NotesModelImpl(Context context) {
        this.context = context;
        initStores(context);
    }

    private void initStores(Context context) {
        NotesDbHelper helper = NotesDbHelper.getInstance(context);
        // Note.class is registered with its writer, cursor mapper and delete query. The get, put
        // and delete chains below use these for Note.
        database = com.a.a.d.a.b_2.f()
                .a(helper)
                .a(Note.class,
                        com.a.a.d.b_2.d()
                                .a(new NoteWriter())
                                .a(new NoteCursorMapper())
                                .a(new NoteDeleteQuery())
                                .a())
                .a();

        resolver = com.a.a.a.a.a_2.d()
                .a(context.getContentResolver())
                .a();
    }

    /**
     * Lazily creates one instance per process. The context given on the first call is the one kept
     * for the life of the process.
     */
    public static synchronized NotesModelImpl getInstance(Context context) {
        if (instance == null) {
            instance = new NotesModelImpl(context);
        }
        return instance;
    }

    @Override
    public a.b_2<List<Note>> loadPrivacyNotes() {

        Log.d("NotesModelImp", "loadPrivacyNotess: " );
        // Reads table "notes", newest date first. The display fragment relies on this order when
        // it announces new rows at position 0.
        return database.a()
                .a(Note.class)
                .a(com.a.a.d.c.c_2.j()
                        .a("notes")
                        .b("date DESC")
                        .a())
                .a()
                .b();
    }

    @Override
    public void saveNote(Note notes) {
        Log.d("NotesModelImp", "saveNotes: notes="+notes );
        database.b().a(notes)
                .a()
                .a();
    }

    @Override
    public void deleteNote(Note notes) {
        database.c().a(notes)
                .a()
                .a();
    }

}
