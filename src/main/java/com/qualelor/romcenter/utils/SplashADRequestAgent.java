/*
 * A one-method callback, so a lambda can implement it. It receives the parsed SplashAd.
 */
package com.qualelor.romcenter.utils;

import com.qualelor.android.rom.sdk.bean.SplashAd;

/**
 * Gets the answer of ROMCenter.postSplashADInfo.
 */
public interface SplashADRequestAgent {
    void SplashADRequest(SplashAd splashAd);
}
