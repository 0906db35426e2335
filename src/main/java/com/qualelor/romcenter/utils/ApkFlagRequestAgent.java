/*
 * It has two methods, so it is no lambda target and both must be implemented.
 */
package com.qualelor.romcenter.utils;

/**
 * Gets the answer of ROMCenter.postApkFlagInfo: first the flag with its key, then the flag alone.
 */
public interface ApkFlagRequestAgent {
    void updateApkFlags(String flag, String key);

    void updateRequest(String flag);
}
