/*
 * Stand-in for StorIO's content-resolver DeleteQuery (content-resolver 1.13.0, not served here):
 * builder().uri(...).where(...).whereArgs(...).build().
 */
package com.pushtorefresh.storio.contentresolver.queries;

import android.net.Uri;

public class DeleteQuery {

    private final Uri uri;
    private final String where;
    private final String[] whereArgs;

    private DeleteQuery(Uri uri, String where, String[] whereArgs) {
        this.uri = uri;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() { return uri; }
    public String where() { return where; }
    public String[] whereArgs() { return whereArgs; }

    static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] == null ? null : args[i].toString();
        }
        return strings;
    }

    public static class Builder {
        private Uri uri;
        private String where;
        private String[] whereArgs;

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder where(String where) {
            this.where = where;
            return this;
        }

        public Builder whereArgs(Object... whereArgs) {
            this.whereArgs = toStrings(whereArgs);
            return this;
        }

        public DeleteQuery build() {
            if (uri == null) {
                throw new IllegalStateException("Please specify uri");
            }
            return new DeleteQuery(uri, where, whereArgs);
        }
    }
}
