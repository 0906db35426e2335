/*
 * A one-method callback, so a lambda can implement it. It receives the parsed SystemFlag.
 */
package com.qualelor.romcenter.utils;

import com.qualelor.android.rom.sdk.bean.SystemFlag;

/**
 * Gets the answer of ROMCenter.postSystemFlagInfo.
 */
public interface SystemFlagRequestAgent {
    void systemFlagRequest(SystemFlag systemFlag);
}
