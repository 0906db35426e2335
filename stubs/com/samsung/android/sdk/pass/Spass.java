/*
 * Stand-in for the Samsung Pass SDK's Spass (not served by any registry here). Samsung's fingerprint
 * service is a device feature the stand-in does not have: initialize always throws
 * SsdkUnsupportedException and no feature is enabled.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int type) {
        // This returns false even though initialize never succeeded, while Samsung's Spass throws
        // IllegalStateException when it is called before a successful initialize.
        return false;
    }

    public String getVersionName() {
        return "";
    }
}
