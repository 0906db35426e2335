/*
 * Read and delete side of the record store. Records are listed per type and can be removed one by
 * one or a whole type at once.
 */
package com.alsatec.tools_privacyspacy.data.store;

import java.util.List;

/**
 * Collected records waiting for upload, each a text kept under its upload type.
 */
public interface RecordStore {

    List<String> getRecords(String type);

    void deleteRecord(String record);

    void deleteRecordsByType(String type);
}
