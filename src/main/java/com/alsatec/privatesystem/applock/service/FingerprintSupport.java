/*
 * Reports whether fingerprint unlock can be used. On API 23 and later this needs sensor hardware
 * and at least one enrolled fingerprint, while older systems always get true.
 */
package com.alsatec.privatesystem.applock.service;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintSupport {
    public static boolean isFingerprintAvailable(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            FingerprintManager fpm = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints();
        }
        return true;
    }
}
