/*
 * Launches the system package installer whenever the download manager reports a finished download.
 * The id must be valid and the download manager must resolve a content URI for it. No stored id is
 * compared here, so every completion broadcast that reaches this receiver leads to an install
 * attempt.
 */
package com.alsatec.privatesystem.plugin.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PluginDownLoadReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // The fallback of -1 stands for a broadcast with no id, and the check below drops it.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId > -1) { //有效的下载任务
                if (isSilentInstallEnabled()) {
                    onDownloadComplete(context, downloadId);
                } else {
                    installApk(context, downloadId);
                }
            }
        }
    }

    private  boolean isSilentInstallEnabled(){
        return false ;
    }

    private static void onDownloadComplete(Context context, long downloadId) {
    }

    private static void installApk(Context context, long downloadId) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        // Returns null when the id is unknown or the download did not succeed; that case only
        // logs.
        Uri downloadFileUri = dm.getUriForDownloadedFile(downloadId);

        if (downloadFileUri != null) {
            Log.d("PluginDownLoadReciver", "jdoe downloadFileUri = " + downloadFileUri.toString());
            installIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because a receiver's context is not an activity, and the read
            // grant lets the installer open the download provider's content URI.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(installIntent);
        } else {
            Log.e("PluginDownLoadReciver", "jdoe installApk fail");
        }

    }


}
