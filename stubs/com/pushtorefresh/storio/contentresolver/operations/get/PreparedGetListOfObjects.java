/*
 * Stand-in for StorIO's content-resolver PreparedGetListOfObjects (content-resolver 1.13.0, not
 * served here). executeAsBlocking() runs the query and maps every row; asRxObservable() emits the
 * list on subscription (on the io scheduler) and again each time the query's Uri changes, as StorIO
 * does.
 */
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class PreparedGetListOfObjects<T> {

    private final StorIOContentResolver storIOContentResolver;
    private final Query query;
    private final DefaultGetResolver<T> getResolver;

    PreparedGetListOfObjects(StorIOContentResolver storIOContentResolver, Query query,
                             DefaultGetResolver<T> getResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.query = query;
        this.getResolver = getResolver;
    }

    /**
     * Exceptions from the query or from mapFromCursor reach the caller as they are, while StorIO
     * wraps them in a StorIOException, so asRxObservable here hands the raw RuntimeException to
     * onError.
     */
    public List<T> executeAsBlocking() {
        List<T> list = new ArrayList<T>();
        Cursor cursor = storIOContentResolver.contentResolver().query(query.uri(), query.columns(),
                query.where(), null, query.sortOrder());
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(getResolver.mapFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public Observable<List<T>> asRxObservable() {
        return Observable.create(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void call(final Subscriber<? super List<T>> subscriber) {
                final ContentResolver resolver = storIOContentResolver.contentResolver();
                final ContentObserver observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        emit(subscriber);
                    }
                };
                resolver.registerContentObserver(query.uri(), true, observer);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        resolver.unregisterContentObserver(observer);
                    }
                }));
                emit(subscriber);
            }
        }).serialize().subscribeOn(Schedulers.io());
    }

    private void emit(Subscriber<? super List<T>> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }
        try {
            subscriber.onNext(executeAsBlocking());
        } catch (RuntimeException e) {
            subscriber.onError(e);
        }
    }

    public static class Builder<T> {
        private final StorIOContentResolver storIOContentResolver;
        private Query query;
        private DefaultGetResolver<T> getResolver;

        Builder(StorIOContentResolver storIOContentResolver) {
            this.storIOContentResolver = storIOContentResolver;
        }

        public Builder<T> withQuery(Query query) {
            this.query = query;
            return this;
        }

        public Builder<T> withGetResolver(DefaultGetResolver<T> getResolver) {
            this.getResolver = getResolver;
            return this;
        }

        public PreparedGetListOfObjects<T> prepare() {
            // The get resolver is required here, while StorIO falls back to the type mapping
            // registered for the type when none is given.
            if (query == null || getResolver == null) {
                throw new IllegalStateException("Please specify query and get resolver");
            }
            return new PreparedGetListOfObjects<T>(storIOContentResolver, query, getResolver);
        }
    }
}
