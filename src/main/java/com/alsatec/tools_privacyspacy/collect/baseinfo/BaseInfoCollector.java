/*
 * Gathers a JSON device description and the installed non-system package names into
 * DeviceRecordStore under types "0" and "1". Sending is a separate call to upload, which hands
 * both lists to UploadManager. collect runs synchronously on the caller's thread and reports its
 * start and elapsed time to the listener.
 */
package com.alsatec.tools_privacyspacy.collect.baseinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alsatec.tools_privacyspacy.data.device.DeviceInfoProvider;
import com.alsatec.tools_privacyspacy.data.store.DeviceRecordStore;
import com.alsatec.tools_privacyspacy.data.upload.UploadManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the base info, the device description (upload type 0) and the list of installed
 * user apps (type 1), into the record store, and uploads it.
 */
public class BaseInfoCollector {

    private final Context context;
    private final BaseInfoCollectListener listener;

    public BaseInfoCollector(Context context, BaseInfoCollectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void collect() {
        long startTime = System.currentTimeMillis();
        // The delay is always 0 because collection starts at once.
        listener.onCollectStarted(0);
        DeviceRecordStore store = new DeviceRecordStore(context);
        // Each call adds one JSON string to the type-0 set; an identical string is kept only once.
        store.addRecord("0", DeviceInfoProvider.getDeviceInfo(context));
        List<String> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Packages with FLAG_SYSTEM are skipped, including updated system apps, which keep
            // that flag.
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info.packageName);
            }
        }
        store.addRecord("1", new Gson().toJson(apps));
        // Elapsed time covers the package scan and both store writes, which commit synchronously.
        listener.onCollectFinished(System.currentTimeMillis() - startTime);
    }

    public void upload() {
        UploadManager uploadManager = new UploadManager(context);
        uploadManager.uploadDeviceList();
        // Sends the device list first, then the app list.
        uploadManager.uploadAppList();
    }
}
