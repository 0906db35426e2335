/*
 * Stand-in for StorIO's DefaultStorIOContentResolver (content-resolver 1.13.0, not served here):
 * builder().contentResolver(resolver).build().
 */
package com.pushtorefresh.storio.contentresolver.impl;

import android.content.ContentResolver;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

public class DefaultStorIOContentResolver extends StorIOContentResolver {

    private final ContentResolver contentResolver;

    private DefaultStorIOContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ContentResolver contentResolver() {
        return contentResolver;
    }

    public static class Builder {
        private ContentResolver contentResolver;

        public Builder contentResolver(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
            return this;
        }

        public DefaultStorIOContentResolver build() {
            if (contentResolver == null) {
                throw new IllegalStateException("Please specify contentResolver");
            }
            return new DefaultStorIOContentResolver(contentResolver);
        }
    }
}
