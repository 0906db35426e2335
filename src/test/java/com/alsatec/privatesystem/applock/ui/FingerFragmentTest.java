/*
 * Sets first_run false and fakes a fingerprint sensor with one enrolled finger, so the launcher
 * entry shows FingerFragment. A failed match shows the failure text and starts nothing. A match
 * starts HomeActivity and finishes the lock screen.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import static com.alsatec.privatesystem.applock.LockTestSupport.idle;
import static com.alsatec.privatesystem.applock.LockTestSupport.launch;
import static com.alsatec.privatesystem.applock.LockTestSupport.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint unlock from the launcher entry, on a device with a sensor and an enrolled finger. */
@RunWith(RobolectricTestRunner.class)
public class FingerFragmentTest {

    @Test
    public void aFailureIsToldAndAMatchOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without first_run false, the splash would show instead of the unlock fragment.
        app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        Activity activity = launch(launcherIntent()).get();
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.unlock_content) instanceof FingerFragment);

        sensor.authenticationFails();
        idle();
        assertEquals(app.getString(R.string.applock_finger_fail),
                ((TextView) activity.findViewById(R.id.reportResult)).getText().toString());
        // After a failure, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        sensor.authenticationSucceeds();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
