/*
 * A one-method callback, so a lambda fits, but its body must check for null before reading any
 * fields.
 */
package com.qualelor.romcenter.utils;

import com.qualelor.android.rom.sdk.bean.VersionUpgrade;

/**
 * Gets the answer of ROMCenter.postUpdateInfo: the newest version, or null.
 */
public interface UpdateRequestAgent {
    void updateRequest(VersionUpgrade versionUpgrade);
}
