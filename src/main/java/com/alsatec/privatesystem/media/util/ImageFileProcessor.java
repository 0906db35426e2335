/*
 * Wraps CryptoUtils file encryption and decryption with path checks: when a source path is given
 * it must exist, and the destination's parent directory is created before the crypto call.
 * Decryption also asks the media scanner to index the written output.
 */
package com.alsatec.privatesystem.media.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import java.io.File;

public class ImageFileProcessor {
    public static int encryptFile(Context context, String src, String dest) {
        int result = -1;
        // A null or empty src skips the existence check, so the call goes straight to CryptoUtils
        // with it.
        if (!TextUtils.isEmpty(src) && !new File(src).exists()) {
            Log.e("ImageFileProcessor", "encryptFile: source file does not exist.");
            return -1;
        }

        if (!TextUtils.isEmpty(dest)) {
            File fileParent = new File(dest).getParentFile();
            if (!fileParent.exists() && !fileParent.mkdirs()) {
                // A failed mkdirs throws only when the source's storage type is not 10; for type
                // 10 the method carries on to CryptoUtils anyway.
                if (StorageUtils.getStorageType(src) != 10) {
                    Log.e("ImageFileProcessor", "encryptFile: dest dir make failed.");
                    throw new RuntimeException("Error access SD card, permission denied");
                }
            }
        }

        result = CryptoUtils.encryptFile(src, dest);

        return result;
    }

    public static int decryptAndScan(Context context, String src, String dest) {
        int result = -1;
        if (!TextUtils.isEmpty(src) && !new File(src).exists()) {
            Log.e("ImageFileProcessor", "encryptFile: source file does not exist.");
            return result;
        }

        if (!TextUtils.isEmpty(dest)) {
            File fileParent = new File(dest).getParentFile();
            // Unlike encryptFile, a directory failure here returns -1 instead of throwing.
            if (!fileParent.exists() && !fileParent.mkdirs()) {
                Log.e("ImageFileProcessor", "encryptFile: dest dir make failed.");
                return result;
            }
        }

        result = CryptoUtils.decryptFile(src, dest);

        // The scan runs whatever decryptFile returned, including a failure code.
        MediaFileUtils.scanMediaFile(context, dest);

        return result;
    }

}
