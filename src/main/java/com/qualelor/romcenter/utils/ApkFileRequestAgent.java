/*
 * A one-method callback, implementable as a lambda, that receives the parsed ApkFile.
 */
package com.qualelor.romcenter.utils;

import com.qualelor.android.rom.sdk.bean.ApkFile;

/**
 * Gets the answer of ROMCenter.postApkFileInfo.
 */
public interface ApkFileRequestAgent {
    void updateApkFile(ApkFile apkFile);
}
