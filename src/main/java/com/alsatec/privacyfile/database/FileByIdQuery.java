package com.alsatec.privacyfile.database;

/**
 * Matches a stored file by its _id alone. Other fields of the object play no part.
 */
public class FileByIdQuery extends com.a.a.d.b.a.a_2<PrivacyFile> {

    @Override
    protected com.a.a.d.c.a_2 a(PrivacyFile object) {
        return com.a.a.d.c.a_2.d()
                .a("files")
                .a("_id = ? ")
                .a(object.getId())
                .a();
    }
}
