/*
 * Stand-in for StorIO's content-resolver DefaultGetResolver (content-resolver 1.13.0, not served
 * here): the caller maps each cursor row to an object.
 */
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.database.Cursor;

public abstract class DefaultGetResolver<T> {

    public abstract T mapFromCursor(Cursor cursor);
}
