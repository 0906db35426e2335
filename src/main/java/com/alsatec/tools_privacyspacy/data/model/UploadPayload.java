/*
 * Mutable holder filled through setters; Gson writes its two fields under the keys records and
 * deviceInfo.
 */
package com.alsatec.tools_privacyspacy.data.model;

import java.util.List;

/**
 * The body of a batch upload; Gson turns its fields into the JSON keys.
 */
public class UploadPayload {

    /**
     * The field names are the JSON keys, so renaming them changes the sent format.
     */
    private List<String> records;
    private String deviceInfo;

    public void setRecords(List<String> records) {
        this.records = records;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
