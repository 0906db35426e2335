/*
 * Delete resolver that removes the files row whose _id equals the object's id; it reads no other
 * field of the object.
 */
package com.alsatec.privacyfile.database;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class FileByIdQuery extends DefaultDeleteResolver<PrivacyFile> {

    @Override
    protected DeleteQuery mapToDeleteQuery(PrivacyFile object) {
        return DeleteQuery.builder()
                .table("files")
                .where("_id = ? ")
                .whereArgs(object.getId())
                .build();
    }
}
