/*
 * Connects a NoteContract.NoteView to the shared NotesModelImpl. Loads run as an Rx stream whose
 * results reach the view on the Android main thread. Saves go straight to the model on the
 * caller's thread. Deletes run one note at a time on the Rx IO scheduler. Load subscriptions are
 * collected so that destroy() can unsubscribe them and drop the model; after that the presenter
 * cannot be reused.
 */
package com.alsatec.plugin.notes.presenter;

import android.content.Context;
import android.util.Log;

import com.alsatec.plugin.notes.data.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NotePresenter {
    private Context context;
    private NoteContract.NoteModel model;
    private NoteContract.NoteView view;
    /**
     * Holds only the Subscriptions from loadPrivacyNotes; deleteNotes does not add its stream
     * here.
     */
    private ArrayList<Subscription> subscriptions;

    public NotePresenter(Context context, NoteContract.NoteView view) {
        Log.d("NotePresenterImp", "NotePresenterImp: " );
        this.context = context;
        this.view = view;
        // The model is a process-wide singleton, so only the context given by whichever caller
        // creates it first is kept.
        model = NotesModelImpl.getInstance(context);
        subscriptions = new ArrayList<Subscription>();
    }

    /**
     * The returned Subscription is also kept in subscriptions, so destroy() releases it even if the caller
     * drops it.
     */
    public Subscription loadPrivacyNotes() {

        Log.d("NotePresenterImp", "loadPrivacyNotes: " );
        // debounce passes on a list only after 300 ms with no newer emission, so a burst of
        // emissions reaches setData once, with the last list.
        Subscription subscription = model.loadPrivacyNotes()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Note>>() {
                    @Override
                    public void onCompleted() {
                        Log.d("NotePresenterImp", "loadPrivacyNotes ,onCompleted: " );
                        view.onComplete("load_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError(e.getMessage());
                        Log.d("NotePresenterImp", "loadPrivacyNotes :onError: "+e );
                        // A failed load also hands the view null, which NotesDisplayFragment
                        // treats as zero notes and shows as its empty state.
                        view.setData(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Note> privacyNotes) {

                        Log.d("NotePresenterImp", "loadPrivacyNotes ,onNext: privacyNotes.size()="+privacyNotes.size() );
                        view.setData(privacyNotes);
                    }
                });
        subscriptions.add(subscription);
        return subscription;
    }

    /**
     * Runs on the calling thread and returns only after the model's blocking write has finished.
     */
    public void saveNote(Note note) {
        model.saveNote(note);
    }

    /**
     * Each note is deleted in turn on an IO thread. If one delete throws, the stream ends, later
     * notes are not deleted, and the view gets onError instead of onComplete. This subscription is
     * not stored, so destroy() does not stop a delete already in progress.
     */
    public void deleteNotes(List<Note> selectedItems) {
        Observable
                .from(selectedItems)
                .subscribeOn(Schedulers.io()).map(new Func1<Note, Boolean>() {
            @Override
            public Boolean call(Note note) {
                model.deleteNote(note);
                // The value is ignored; the onNext callback below does nothing with it.
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        view.onComplete("delete_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                });
    }

    /**
     * Called from NotesDisplayFragment.onDetach and before it replaces a presenter. Calling it
     * more than once is harmless, because releaseResources null-checks the list.
     */
    public void destroy() {
        releaseResources();
    }
    /**
     * Releases only handles whose isUnsubscribed() is false. When the list is null or empty, it is left as is.
     * context and model are always set to null, so saveNote or deleteNotes fail afterwards.
     */
    private void releaseResources() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }

            subscriptions.clear();
            subscriptions = null;
        }
        context = null;
        model = null;
    }
}
