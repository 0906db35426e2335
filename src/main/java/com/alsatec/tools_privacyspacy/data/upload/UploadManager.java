package com.alsatec.tools_privacyspacy.data.upload;

import android.content.Context;
import android.util.Log;

import com.alsatec.tools_privacyspacy.data.store.DeviceRecordStore;
import com.alsatec.tools_privacyspacy.data.store.RecordStore;
import com.alsatec.tools_privacyspacy.data.model.UploadPayload;
import com.alsatec.tools_privacyspacy.data.device.DeviceInfoProvider;
import com.alsatec.tools_privacyspacy.data.prefs.PrefsHelper;
import com.alsatec.tools_privacyspacy.data.prefs.UploadGate;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadManager {

    private Retrofit retrofit;
    private final UploadApi uploadApi;
    private Context context;
    private RecordStore dataStore;
    private static volatile boolean stopped;

    public UploadManager(Context context) {
        this.context = context;
        dataStore = new DeviceRecordStore(context);
        retrofit = new Retrofit.Builder().baseUrl("https://api.example/").addConverterFactory(GsonConverterFactory.create()).build();
        uploadApi = retrofit.create(UploadApi.class);
    }

    public void uploadDeviceList() {
        if (this.canUpload()) {
            new UploadTask(0).start();
        }
    }

    public void uploadAppList() {
        if (this.canUpload()) {
            new UploadTask(1).start();
        }
    }

    public void uploadBatch2() {
        if (this.canUpload()) {
            new UploadTask(2).start();
        }
    }

    public void uploadBatch4() {
        if (this.canUpload()) {
            new UploadTask(4).start();
        }
    }

    /**
     * Uploads stay stopped from stop() until start(), as while base info is being collected.
     */
    public void start() {
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }

    private boolean canUpload() {
        return !stopped && UploadGate.isAllowed(this.context);
    }

    private class UploadTask extends Thread {

        private List<String> pendingList = new ArrayList();
        private int type;

        public UploadTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            int count = 0;
            switch (type) {
                case 0: {
                    pendingList = dataStore.getRecords(String.valueOf(0));
                    count = pendingList.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            Log.d("uploadtask", "UploadOperatorTask : run : devicelist: " + pendingList.get(i));
                            if (uploadApi.uploadData(pendingList.get(i), 0).execute().isSuccessful()) {
                                dataStore.deleteRecord(pendingList.get(i));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 1: {
                    pendingList = dataStore.getRecords(String.valueOf(1));
                    count = pendingList.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            Log.d("uploadtask", "UploadOperatorTask : run : applist: " + pendingList.get(i));
                            if (uploadApi.uploadData(pendingList.get(i), 1).execute().isSuccessful()) {
                                dataStore.deleteRecord(pendingList.get(i));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 2: {
                    this.pendingList = dataStore.getRecords(String.valueOf(2));
                    count = pendingList.size();
                    if (!this.pendingList.isEmpty()) {
                        reportAndUpload(2);
                    }
                    break;
                }
                case 4: {
                    pendingList = dataStore.getRecords(String.valueOf(4));
                    count = pendingList.size();
                    if (!this.pendingList.isEmpty()) {
                        reportAndUpload(4);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private void reportAndUpload(int actionType) {
            UploadPayload payload = new UploadPayload();
            payload.setRecords(this.pendingList);
            payload.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(UploadManager.this.context));
            Gson gson = new Gson();
            String json = gson.toJson(payload);
            json = json.replace("\\", "");  //don't show \ on upload
            json = json.replace("\"{", "{");
            json = json.replace("}\"", "}");
            try {
                Log.d("uploadtask", "UploadOperatorTask : reformatDataAndUpload :  " + json);
                if (uploadApi.uploadData(json, actionType).execute().isSuccessful()) {
                    dataStore.deleteRecordsByType(String.valueOf(actionType));
                    PrefsHelper.putLongPref(context, "last_upload_user_action_time", System.currentTimeMillis(), "AppLockPrefs");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
