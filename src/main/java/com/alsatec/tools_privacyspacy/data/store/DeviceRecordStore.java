/*
 * Stores records as string sets in SharedPreferences, one key per type. Every method is
 * synchronized on the store instance, and writes use commit, so they are finished when the method
 * returns.
 */
package com.alsatec.tools_privacyspacy.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the records on the device, one string set per type in the "device_records" prefs.
 */
public class DeviceRecordStore implements RecordStore {

    private final SharedPreferences prefs;

    public DeviceRecordStore(Context context) {
        prefs = context.getSharedPreferences("device_records", Context.MODE_PRIVATE);
    }

    public synchronized void addRecord(String type, String record) {
        // The set from getStringSet must not be modified, so a copy is changed and written back.
        Set<String> records = new HashSet<>(prefs.getStringSet(type, new HashSet<String>()));
        // Being a set, an identical record under the same type is kept once.
        records.add(record);
        prefs.edit().putStringSet(type, records).commit();
    }

    @Override
    public synchronized List<String> getRecords(String type) {
        // Order follows the set's iteration, not insertion order. A type with no records gives an
        // empty list.
        return new ArrayList<>(prefs.getStringSet(type, new HashSet<String>()));
    }

    @Override
    public synchronized void deleteRecord(String record) {
        SharedPreferences.Editor editor = prefs.edit();
        // Scans every type, so a record stored under several types is removed from all of them.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Set<String> records = new HashSet<>((Set<String>) entry.getValue());
            // Only types that held the record are rewritten; the commit runs even when none did.
            if (records.remove(record)) {
                editor.putStringSet(entry.getKey(), records);
            }
        }
        editor.commit();
    }

    @Override
    public synchronized void deleteRecordsByType(String type) {
        // getRecords then returns an empty list for that type.
        prefs.edit().remove(type).commit();
    }
}
