/*
 * A one-method callback, so a lambda can implement it. It receives the parsed AdPlatform.
 */
package com.qualelor.romcenter.utils;

import com.qualelor.android.rom.sdk.bean.AdPlatform;

/**
 * Gets the answer of ROMCenter.postAdPlatformInfo.
 */
public interface AdPlatformRequestAgent {
    void updateRequest(AdPlatform adPlatform);
}
