/*
 * Stand-in for StorIO's content-resolver Query (content-resolver 1.13.0, not served here):
 * builder().uri(...).columns(...).where(...).sortOrder(...).build().
 */
package com.pushtorefresh.storio.contentresolver.queries;

import android.net.Uri;

public class Query {

    private final Uri uri;
    private final String[] columns;
    private final String where;
    private final String sortOrder;

    private Query(Builder b) {
        uri = b.uri;
        columns = b.columns;
        where = b.where;
        sortOrder = b.sortOrder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() { return uri; }
    public String[] columns() { return columns; }
    public String where() { return where; }
    public String sortOrder() { return sortOrder; }

    /**
     * Unlike StorIO's Query builder, this one has no whereArgs step, so values must be written
     * into the where string itself, and executeAsBlocking always passes null selection arguments.
     */
    public static class Builder {
        private Uri uri;
        private String[] columns;
        private String where;
        private String sortOrder;

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder columns(String... columns) {
            this.columns = columns;
            return this;
        }

        public Builder where(String where) {
            this.where = where;
            return this;
        }

        public Builder sortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            if (uri == null) {
                throw new IllegalStateException("Please specify uri");
            }
            return new Query(this);
        }
    }
}
