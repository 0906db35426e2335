/*
 * Stand-in for StorIO's content-resolver PreparedDelete (content-resolver 1.13.0, not served here):
 * delete().object(o) or .objects(list), .withDeleteResolver(resolver).prepare(), then
 * executeAsBlocking() or asRxObservable(). Both give the number of rows deleted.
 */
package com.pushtorefresh.storio.contentresolver.operations.delete;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PreparedDelete<T> {

    private final StorIOContentResolver storIOContentResolver;
    private final Collection<T> objects;
    private final DefaultDeleteResolver<T> deleteResolver;

    PreparedDelete(StorIOContentResolver storIOContentResolver, Collection<T> objects,
                   DefaultDeleteResolver<T> deleteResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.objects = objects;
        this.deleteResolver = deleteResolver;
    }

    /**
     * Sums the rows of all objects into one Integer, whereas StorIO returns a DeleteResult for one
     * object and DeleteResults for a collection.
     */
    public Integer executeAsBlocking() {
        int rows = 0;
        for (T object : objects) {
            rows += deleteResolver.performDelete(storIOContentResolver, object);
        }
        return rows;
    }

    public Observable<Integer> asRxObservable() {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return executeAsBlocking();
            }
        }).subscribeOn(Schedulers.io());
    }

    public static class Builder {
        private final StorIOContentResolver storIOContentResolver;

        public Builder(StorIOContentResolver storIOContentResolver) {
            this.storIOContentResolver = storIOContentResolver;
        }

        public <T> CompleteBuilder<T> object(T object) {
            return new CompleteBuilder<T>(storIOContentResolver, Collections.singletonList(object));
        }

        public <T> CompleteBuilder<T> objects(Collection<T> objects) {
            return new CompleteBuilder<T>(storIOContentResolver, new ArrayList<T>(objects));
        }
    }

    public static class CompleteBuilder<T> {
        private final StorIOContentResolver storIOContentResolver;
        private final Collection<T> objects;
        private DefaultDeleteResolver<T> deleteResolver;

        CompleteBuilder(StorIOContentResolver storIOContentResolver, Collection<T> objects) {
            this.storIOContentResolver = storIOContentResolver;
            this.objects = objects;
        }

        public CompleteBuilder<T> withDeleteResolver(DefaultDeleteResolver<T> deleteResolver) {
            this.deleteResolver = deleteResolver;
            return this;
        }

        public PreparedDelete<T> prepare() {
            if (deleteResolver == null) {
                throw new IllegalStateException("Please specify delete resolver");
            }
            return new PreparedDelete<T>(storIOContentResolver, objects, deleteResolver);
        }
    }
}
