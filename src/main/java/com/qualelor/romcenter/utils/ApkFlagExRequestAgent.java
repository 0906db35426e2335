/*
 * Each success or error carries its key, so an implementer can match the result to the request it
 * answers.
 */
package com.qualelor.romcenter.utils;

/**
 * Gets each answer of ROMCenter.postApkFlagInfoEx, one call per key.
 */
public interface ApkFlagExRequestAgent {
    void updateApkFlags(String flag, String key);

    void updateApkFlagError(String error, String key);

    void updateRequest(String flag);
}
