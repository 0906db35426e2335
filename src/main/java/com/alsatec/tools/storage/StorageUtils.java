/*
 * Builds every private folder under one hidden root on the primary storage, and converts paths
 * between the whole form used on disk and the form kept in databases. getStorageType classifies a
 * path, getVolumeRoot finds the root for that type, and toStoredPath and resolveStoragePath undo
 * each other for paths under that root.
 */
package com.alsatec.tools.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Where the private space keeps its files. Storage type 0 is the primary shared storage, whose
 * paths are kept whole; type 10 is another volume (a removable card, where an app may be
 * unable to make folders), whose paths are kept relative to the volume root.
 */
public class StorageUtils {

    private static final int STORAGE_PRIMARY = 0;
    private static final int STORAGE_SECONDARY = 10;

    private static final String ROOT_DIR = ".PrivateSystem";

    /**
     * Makes the private root and its ".nomedia" marker, so the media scanner skips it.
     */
    public static void init() {
        // The root must exist before the marker can be created in it; an IO failure is printed and
        // init carries on.
        prepareDirectory(getRootPath());
        File noMedia = new File(getRootPath(), ".nomedia");
        try {
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The private root on the primary storage, which also holds the databases.
     */
    public static String getRootPath() {
        // A primary root of /storage/emulated/0 gives /storage/emulated/0/.PrivateSystem.
        return getPrimaryRoot() + File.separator + ROOT_DIR;
    }

    /**
     * The folder of the hidden documents (".PrivateSystem/.file"), where decrypted copies for
     * opening and sharing also appear.
     */
    public static String getPrivateRootDir() {
        return getRootPath() + File.separator + ".file";
    }

    /**
     * The folder of the hidden photos (".PrivateSystem/.photo").
     */
    public static String getPrivateStorePath() {
        return getRootPath() + File.separator + ".photo";
    }

    public static String getCacheDirPath() {
        return getRootPath() + File.separator + ".cache";
    }

    public static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    public static void prepareDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static int getStorageType(String path) {
        // The primary prefix is tested first, so a primary path that also starts with /storage/
        // stays type 0; null also counts as primary.
        if (path == null || path.startsWith(getPrimaryRoot())) {
            return STORAGE_PRIMARY;
        }
        if (path.startsWith("/storage/") || path.startsWith("/mnt/")) {
            return STORAGE_SECONDARY;
        }
        // Any other path, such as one under /data, is treated as primary.
        return STORAGE_PRIMARY;
    }

    public static String getVolumeRoot(Context context, int storageType) {
        if (storageType != STORAGE_PRIMARY) {
            File[] dirs = context.getExternalFilesDirs(null);
            // Index 0 is the primary volume and is skipped; null entries are volumes not available
            // now. Cutting at /Android/data turns /storage/sdcard1/Android/data/pkg/files into
            // /storage/sdcard1, and only the first usable volume is used.
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] == null) {
                    continue;
                }
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data");
                if (end > 0) {
                    return path.substring(0, end);
                }
            }
        }
        // Type 0, or no usable other volume, falls back to the primary root.
        return getPrimaryRoot();
    }

    /**
     * A relative path is placed under the root of its volume; a whole path is returned as is.
     */
    public static String resolveStoragePath(Context context, String path, int storageType) {
        // A leading separator marks a whole path; a relative one is re-rooted, so photos/a.jpg
        // becomes /storage/sdcard1/photos/a.jpg.
        if (path == null || path.startsWith(File.separator)) {
            return path;
        }
        return getVolumeRoot(context, storageType) + File.separator + path;
    }

    /**
     * The form kept in the databases: relative to the volume root for a type other than 0.
     */
    public static String toStoredPath(Context context, String path, int storageType) {
        if (path == null || storageType == STORAGE_PRIMARY) {
            return path;
        }
        String root = getVolumeRoot(context, storageType) + File.separator;
        // The trailing separator in root keeps /storage/sdcard10 from matching /storage/sdcard1,
        // and a path outside the root is kept whole.
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    private static String getPrimaryRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
