/*
 * Stand-in for the Samsung Pass SDK's SpassFingerprint (not served by any registry here). Never
 * reached on a device where Spass reports itself unsupported, which is always the case here.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public SpassFingerprint(Context context) {
    }
}
