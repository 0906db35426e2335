/*
 * Stand-in for StorIO's content-resolver PreparedGet (content-resolver 1.13.0, not served here):
 * get().listOfObjects(type).withQuery(query).withGetResolver(resolver).prepare().
 */
package com.pushtorefresh.storio.contentresolver.operations.get;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

public class PreparedGet {

    public static class Builder {
        private final StorIOContentResolver storIOContentResolver;

        public Builder(StorIOContentResolver storIOContentResolver) {
            this.storIOContentResolver = storIOContentResolver;
        }

        /**
         * The stub ignores type, whereas StorIO keeps it to look up a registered type mapping.
         */
        public <T> PreparedGetListOfObjects.Builder<T> listOfObjects(Class<T> type) {
            return new PreparedGetListOfObjects.Builder<T>(storIOContentResolver);
        }
    }
}
