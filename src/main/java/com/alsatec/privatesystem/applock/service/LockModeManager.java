/*
 * Chooses and drives the unlock mode, a number cached in unlockMode, saved under "unlock_mode" in
 * the AppLockPrefs preferences and copied to the lockmodes table through LockSettingsManager.
 * getUnlockMode loads the mode lazily, first from preferences and then by probing fingerprint
 * hardware. startUnlockService stores an UnlockListener and starts the fingerprint check that
 * matches the mode; its receiver and callback report results to that listener. stopUnlockService
 * undoes the check and drops the listener. Because stop reads the mode again to decide what to
 * release, start and stop must be called as a pair on the shared instance, with the mode unchanged
 * between them.
 */
package com.alsatec.privatesystem.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.ArrayList;

public class LockModeManager {
    // 0 means the mode has not been determined yet
    private int unlockMode = 0;
    /**
     * Created for each platform fingerprint session in mode 6 and cancelled by stopUnlockService.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Set by startUnlockService and cleared by stopUnlockService. The receiver and callback
     * classes below report to it only while it is non-null, so results that arrive after stop are
     * dropped.
     */
    private UnlockListener listener;

    /**
     * Set from Spass feature 0 by isSamsungSensorSupported. spassFingerprint is created only while
     * this flag is true.
     */
    private boolean spassFeatureEnabled = false;
    private SpassFingerprint spassFingerprint;
    private MAFPReceiver mafpReceiver;


    private static LockModeManager instance;
    private boolean sensorReady = false;
    private boolean mSamsungVerifySession = false;
    private boolean samsungFeatureEnabled = false;
    private ArrayList<Integer> pendingModes = null;

    private LockModeManager() {

    }

    public static LockModeManager getInstance() {
        if (instance == null) {
            instance = new LockModeManager();
        }
        return instance;
    }

    public interface UnlockListener {
        void onUnlockResult(int result);
    }


    /**
     * On a first call with no stored preference, the value is 0, so initUnlockMode probes the
     * hardware and caches the result. Later calls return the cached value without reading
     * preferences.
     */
    public int getUnlockMode(Context context) {
        //load unlock mode from local file;
        if (unlockMode == 0) {
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
            unlockMode = preferences.getInt("unlock_mode", 0);
        }
        if (unlockMode == 0) {
            initUnlockMode(context);
        }
        Log.d("UnLockModeManagerTest", "getUnLockMode currUnlockMode:" + unlockMode);
        return unlockMode;
    }

    /**
     * commit writes the preference synchronously, so the value is on disk before returning. The
     * database copy is skipped when LockSettingsManager is unavailable because the storage
     * permission is missing.
     */
    public void setUnlockMode(Context context, int mode) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unlock_mode", mode);
        editor.commit();

        LockSettingsManager settingsManager = LockSettingsManager.getInstance(context);
        if (null != settingsManager) {
            settingsManager.setLockMode(mode);
        }
        unlockMode = mode;
    }

    /**
     * Probes in this order: the platform fingerprint API on API 23 and later (mode 6 when the
     * hardware exists and a fingerprint is enrolled), the Spass SDK below API 23 (mode 7), and
     * otherwise the mode stored in lockmodes, or 1 when that table cannot be reached. The chosen
     * value is saved to preferences so later loads skip the probe.
     */
    private void initUnlockMode(Context context) {
        //1. 判断指纹
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fpm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fpm != null && fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints()) {
                Log.d("UnLockModeManagerTest", "initFpState sdk >=23 && isHardwareDetected");
                unlockMode = 6;
            }
        } else {
            if (isSamsungSensorSupported(context)) {
                Log.d("UnLockModeManagerTest", "initFpState sdk < 23 && isSamsungSensorSupport");
                unlockMode = 7;
            }
        }
        if (unlockMode == 0) {
            LockSettingsManager settingsManager = LockSettingsManager.getInstance(context);
            int lockMode = 1;
            if (null != settingsManager) {
                lockMode = settingsManager.getLockMode();
            } else {
                lockMode = 1;
            }
            unlockMode = lockMode;
            Log.d("UnLockModeManagerTest", "initFpState currUnlockMode = " + unlockMode);
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unlock_mode", unlockMode);
        editor.commit();
    }

    /**
     * Lists the mode values treated as fingerprint-based. Values 1, 2 and any other value count as
     * not fingerprint.
     */
    public boolean isFingerprintMode() {
        return (unlockMode == 3 ||
                unlockMode == 4 ||
                unlockMode == 5 ||
                unlockMode == 6 ||
                unlockMode == 7);
    }

    /**
     * Besides answering, this sets spassFeatureEnabled, samsungFeatureEnabled and
     * spassFingerprint, and startUnlockService calls it again in mode 7 to refresh them. Any of
     * the three exceptions from initialize means unsupported. A device whose SDK initializes but
     * reports feature 0 disabled is also treated as unsupported.
     */
    private boolean isSamsungSensorSupported(Context context) {
        Spass spass = new Spass();
        boolean fingerprintSupported = false;
        Log.d("UnLockModeManagerTest", "[isSupport][isSamsungSensorSupport]");
        try {
            spass.initialize(context);
            fingerprintSupported = true;
        } catch (SsdkUnsupportedException e) {
            Log.d("UnLockModeManagerTest", "Exception: " + e);
        } catch (UnsupportedOperationException e) {
            Log.d("UnLockModeManagerTest", "Fingerprint Service is not supported in the device");
        } catch (SecurityException e) {
            Log.d("UnLockModeManagerTest", "Fingerprint Service - Samsung SecurityException");
        }
        if (fingerprintSupported) {
            spassFeatureEnabled = spass.isFeatureEnabled(0);
            samsungFeatureEnabled = spass.isFeatureEnabled(1);
            if (spassFeatureEnabled) {
                spassFingerprint = new SpassFingerprint(context);
                Log.d("UnLockModeManagerTest", "Fingerprint Service is supported in the device.");
                Log.d("UnLockModeManagerTest", "SDK version : " + spass.getVersionName());
            } else {
                Log.d("UnLockModeManagerTest", "Fingerprint Service is not supported in the device.");
                fingerprintSupported = false;
            }
        }
        Log.d("UnLockModeManagerTest", "[isSupport][isSamsungSensorSupport]" + fingerprintSupported);
        return fingerprintSupported;
    }

    /**
     * Modes 1 to 5 and 7 always count as set up. Mode 6 counts only while fingerprints are still
     * enrolled; otherwise a short toast is shown and false is returned. Any other value returns
     * false.
     */
    public boolean hasCipher(Context context) {
        boolean hasCipher = false;

        int mode = getUnlockMode(context);
        Log.d("UnLockModeManagerTest", "checkHasCipher: mode = " + mode);
        switch (mode) {
            case 1:
            case 2:
                hasCipher = true;
                break;
            case 3:
            case 4:
            case 5:
                hasCipher = true;
                break;
            case 6: {

                FingerprintManager fpm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                // Checked again on each call because enrolled fingerprints can be removed after
                // mode 6 was chosen.
                if (fpm.hasEnrolledFingerprints()) {
                    hasCipher = true;
                    Log.d("UnLockModeManagerTest", "checkHasCipher: hasCipher = " + hasCipher);
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.applock_not_fp), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 7:
                hasCipher = true;
                break;
        }
        return hasCipher;
    }

    public void startUnlockService(Context context, UnlockListener listener) {
        // The listener is kept even when hasCipher is false and no check starts.
        this.listener = listener;

        int mode = getUnlockMode(context);
        //设置不同模式时开启上对应的处理过程
        if (hasCipher(context)) {
            Log.d("UnLockModeManagerTest", "startUnLockService: mode:" + mode);
            switch (mode) {
                case 4: {
                    mafpReceiver = new MAFPReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("ma.fprint.match.APP_UNLOCK");
                    // The receiver is registered before the lock broadcast goes out, so an answer
                    // sent right after that broadcast is not missed. stopUnlockService must
                    // unregister it.
                    context.registerReceiver(mafpReceiver, filter);

                    Intent lockIntent=new Intent("ma.fprint.match.APP_LOCK");
                    context.sendBroadcast(lockIntent);
                    break;
                }
                case 6: {
                    FingerprintManager fpm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                    cancellationSignal = new CancellationSignal();
                    // No crypto object and no handler are passed, so the callbacks arrive on the
                    // main thread. stopUnlockService ends the session through cancellationSignal.
                    fpm.authenticate(null, cancellationSignal, 0, new FingerprintAuthCallback(), null);
                    break;
                }
                case 7: {
                    isSamsungSensorSupported(context);
                    Log.d("UnLockModeManagerTest", "startUnLockService: mSamsungVerifySession enter");
                }
            }
        }
    }

    public void stopUnlockService(Context context) {
        int mode = getUnlockMode(context);
        switch (mode) {
            case 4: {
                if (mafpReceiver != null) {
                    context.unregisterReceiver(mafpReceiver);
                }
                break;
            }
            case 6: {
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                    cancellationSignal = null;
                }
                break;
            }
            case 7: {
                Log.d("UnLockModeManagerTest", "stopUnLockService: mSamsungVerifySession enter" + mSamsungVerifySession);
            }
        }
        if (listener != null) {
            listener = null;
        }
    }


    class MAFPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d("UnLockModeManagerTest", "MAFPReceiver onReceive action:" + action);
            if (action.equals("ma.fprint.match.APP_UNLOCK")) {
                //unlock operation success
                if (listener != null) {
                    // Sends the same success value, 2, that FingerprintAuthCallback sends, so the
                    // listener handles both sensors alike.
                    listener.onUnlockResult(2);
                }
            }
        }
    }

    /**
     * Maps the three FingerprintManager outcomes to result codes 0, 1 and 2 for the listener. The
     * session ends on an error or a success, while a failed read leaves it running for another
     * try.
     */
    class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId,
                                          CharSequence errString) {
            //unlock operation error
            if (listener != null) {
                listener.onUnlockResult(0);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            //unlock operation failed
            if (listener != null) {
                listener.onUnlockResult(1);
            }
        }

        @Override
        public void onAuthenticationSucceeded(
                FingerprintManager.AuthenticationResult result) {
            //unlock operation success
            if (listener != null) {
                listener.onUnlockResult(2);
            }
        }

    }
}
