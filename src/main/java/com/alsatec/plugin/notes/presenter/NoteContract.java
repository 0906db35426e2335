/*
 * Contract pairing a note model that loads, saves and deletes notes with a view that receives note
 * lists, error messages and completion messages.
 */
package com.alsatec.plugin.notes.presenter;

import com.alsatec.plugin.notes.data.Note;

import java.util.List;

import rx.Observable;

public interface NoteContract {
    interface NoteModel{
        Observable<List<Note>> loadPrivacyNotes();

        void saveNote(Note note);

        void deleteNote(Note note);
    }

    interface NoteView{

        void setData(List<Note> privacyItems);

        void onError(String s);

        void onComplete(String s);
    }
}
