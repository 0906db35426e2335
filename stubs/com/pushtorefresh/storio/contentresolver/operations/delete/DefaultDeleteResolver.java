/*
 * Stand-in for StorIO's content-resolver DefaultDeleteResolver (content-resolver 1.13.0, not served
 * here): the caller maps an object to the DeleteQuery that removes it.
 */
package com.pushtorefresh.storio.contentresolver.operations.delete;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;

public abstract class DefaultDeleteResolver<T> {

    protected abstract DeleteQuery mapToDeleteQuery(T object);

    /**
     * Gives the bare row count, whereas StorIO returns a DeleteResult.
     */
    public int performDelete(StorIOContentResolver storIOContentResolver, T object) {
        DeleteQuery query = mapToDeleteQuery(object);
        return storIOContentResolver.contentResolver().delete(query.uri(), query.where(), query.whereArgs());
    }
}
