package com.alsatec.plugin.notes.presenter;

import a.c.e;
import a.f_2;
import a.g_2;

import android.content.Context;
import android.util.Log;

import com.alsatec.plugin.notes.data.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Forwards UI requests to the shared NotesModelImpl and sends results back to the view. Call
 * destroy() exactly once, and make it the last call.
 */
public class NotePresenter {
    private Context context;
    private NoteContract.NoteModel model;
    private NoteContract.NoteView view;
    private ArrayList<g_2> subscriptions;

    public NotePresenter(Context context, NoteContract.NoteView view) {
        Log.d("NotePresenterImp", "NotePresenterImp: " );
        this.context = context;
        this.view = view;
        // Every presenter shares the process-wide model instance. Only the first context passed to
        // getInstance is kept.
        model = NotesModelImpl.getInstance(context);
        subscriptions = new ArrayList<g_2>();
    }

    /**
     * The returned g_2 is also kept in subscriptions, so destroy() releases it even if the caller
     * drops it.
     */
    public g_2 loadPrivacyNotes() {

        Log.d("NotePresenterImp", "loadPrivacyNotes: " );
        g_2 subscription = model.loadPrivacyNotes()
                .b(300L, TimeUnit.MILLISECONDS)
                .a(a.a.b.a_2.a())
                .b(new f_2<List<Note>>() {
                    @Override
                    public void e_() {
                        Log.d("NotePresenterImp", "loadPrivacyNotes ,onCompleted: " );
                        view.onComplete("load_complete");
                    }

                    @Override
                    public void a(Throwable e) {
                        view.onError(e.getMessage());
                        Log.d("NotePresenterImp", "loadPrivacyNotes :onError: "+e );
                        // Clears the view after the error report. With null, the view shows its
                        // empty state and caches null.
                        view.setData(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void a(List<Note> privacyNotes) {

                        Log.d("NotePresenterImp", "loadPrivacyNotes ,onNext: privacyNotes.size()="+privacyNotes.size() );
                        view.setData(privacyNotes);
                    }
                });
        // Fails if called after destroy(), because releaseResources sets subscriptions to null.
        subscriptions.add(subscription);
        return subscription;
    }

    public void saveNote(Note notes) {
        model.saveNote(notes);
    }

    /**
     * Deletes each selected note through model.deleteNote, one call per note. This chain's handle
     * is never added to subscriptions, so destroy() does not release it.
     */
    public void deleteNotes(List<Note> selectedItems) {
        a.b_2
                .a(selectedItems)
                .a(a.g.a_2.c()).c(new e<Note, Boolean>() {
            @Override
            public Boolean a(Note note) {
                model.deleteNote(note);
                // The value is ignored; the a(Object) callback below does nothing with it.
                return true;
            }
        }).a(a.a.b.a_2.a())
                .b(new f_2() {
                    @Override
                    public void e_() {
                        view.onComplete("delete_complete");
                    }

                    @Override
                    public void a(Throwable e) {
                        view.onError(e.getMessage());
                    }

                    @Override
                    public void a(Object o) {

                    }

                });
    }

    public void destroy() {
        releaseResources();
    }
    /**
     * Releases only handles whose c() is false. When the list is null or empty, it is left as is.
     * context and model are always set to null, so saveNote or deleteNotes fail afterwards.
     */
    private void releaseResources() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (g_2 subscription : subscriptions) {
                if (subscription != null && !subscription.c()) {
                    subscription.b();
                }
            }

            subscriptions.clear();
            subscriptions = null;
        }
        context = null;
        model = null;
    }
}
