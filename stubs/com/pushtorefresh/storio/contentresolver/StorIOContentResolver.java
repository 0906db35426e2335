/*
 * Stand-in for StorIO's content-resolver module (com.pushtorefresh.storio:content-resolver 1.13.0),
 * which no registry here serves. Only the part the app calls: get().listOfObjects(...) and
 * delete().object(s)(...), on top of Android's ContentResolver.
 */
package com.pushtorefresh.storio.contentresolver;

import android.content.ContentResolver;

import com.pushtorefresh.storio.contentresolver.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGet;

public abstract class StorIOContentResolver {

    public PreparedGet.Builder get() {
        return new PreparedGet.Builder(this);
    }

    public PreparedDelete.Builder delete() {
        return new PreparedDelete.Builder(this);
    }

    /**
     * The Android ContentResolver the operations run on.
     */
    public abstract ContentResolver contentResolver();
}
