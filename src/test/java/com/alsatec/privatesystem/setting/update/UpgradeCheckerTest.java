package com.alsatec.privatesystem.setting.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.NavSettingActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServerRule;

/**
 * The About screen's update check (NavSettingActivity, fragment_id 7) reads the store page, which
 * the stand-in serves with version V1.1 while the app is V1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {

    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    public void checkFindsTheStoresNewerVersionAndOffersTheStore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavSettingActivity.class).putExtra("fragment_id", 7);
        Activity screen = Robolectric.buildActivity(NavSettingActivity.class, intent).setup().get();

        screen.findViewById(R.id.check_update_button).performClick();

        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("com.alsatec.privatesystem", server.stored("details").get(0).get("id"));
        assertEquals(screen.getString(R.string.setting_upgrade_new_version, "V1.1"),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.alsatec.privatesystem", store.getDataString());
    }
}
