/*
 * Wraps CryptoUtils encryption and decryption with path checks. A non-empty source path must name
 * an existing file, and the destination's parent directory is created before the crypto call runs.
 * After decrypting, the code also broadcasts a media-scanner request for the destination so the
 * media index picks up the restored file. Both methods return -1 for a missing source. They differ
 * when the directory cannot be made: encryptFile may throw, while decryptFileWithScan returns -1.
 */
package com.alsatec.privacyfile.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import java.io.File;

public class FileProcessor {

    private static final String TAG = "FileProcessor";

    /**
     * Returns the CryptoUtils result, or -1 if a given source is missing. If the destination
     * folder cannot be created this throws, unless the source's storage type is 10.
     */
    public static int encryptFile(Context context, String srcFilePath, String destFilePath) {
        // An empty or null source path skips this check and goes straight to CryptoUtils; only a
        // non-empty path that names no file is rejected.
        if (!TextUtils.isEmpty(srcFilePath) && !new File(srcFilePath).exists()) {
            Log.e(TAG, "encryptFile: source file does not exist.");
            return -1;
        }
        if (!TextUtils.isEmpty(destFilePath)) {
            File dstFile = new File(destFilePath);
            File dstDir = dstFile.getParentFile();
            // mkdirs runs only when the directory is missing; an existing directory passes without
            // any write test.
            if (!dstDir.exists() && !dstDir.mkdirs()) {
                if (StorageUtils.getStorageType(srcFilePath) != 10) {
                    Log.e(TAG, "encryptFile: dest dir make failed.");
                    throw new RuntimeException("Error access SD card, permission denied");
                }
            }
        }
        return CryptoUtils.encryptFile(srcFilePath, destFilePath);
    }

    /**
     * Same source and directory checks as encryptFile, except that a failed directory creation
     * returns -1 instead of throwing; it then decrypts and requests a media scan of the
     * destination.
     */
    public static int decryptFileWithScan(Context context, String srcFilePath, String destFilePath, boolean needScan) {
        if (!TextUtils.isEmpty(srcFilePath) && !new File(srcFilePath).exists()) {
            Log.e(TAG, "encryptFile: source file does not exist.");
            return -1;
        }
        if (!TextUtils.isEmpty(destFilePath)) {
            File dstFile = new File(destFilePath);
            File dstDir = dstFile.getParentFile();
            if (!dstDir.exists() && !dstDir.mkdirs()) {
                Log.e(TAG, "encryptFile: dest dir make failed.");
                return -1;
            }
        }
        int result = CryptoUtils.decryptFile(srcFilePath, destFilePath);
        // The scan request is sent whatever result the decryption returned, and is skipped only
        // for an empty destination path.
        scanMediaFile(destFilePath, context);
        return result;
    }

    /**
     * Wraps the path in a file URI and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so the media
     * provider indexes it; an empty path sends nothing.
     */
    private static void scanMediaFile(String filePath, Context context) {
        if (!TextUtils.isEmpty(filePath)) {
            Uri file = Uri.fromFile(new File(filePath));
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file);
            context.sendBroadcast(scanFileIntent);
        }
    }
}
