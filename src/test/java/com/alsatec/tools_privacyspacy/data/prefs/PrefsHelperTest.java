package com.alsatec.tools_privacyspacy.data.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void flagIsUnsetUntilSetAndTimestampIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PrefsHelper.isFlagUnset(context, "first_open"));
        PrefsHelper.setFlag(context, "first_open");
        assertFalse(PrefsHelper.isFlagUnset(context, "first_open"));

        long before = System.currentTimeMillis();
        PrefsHelper.saveCurrentTime(context, "last_upload_user_action_time");
        long stamped = PrefsHelper.getTimestamp(context, "last_upload_user_action_time");
        assertTrue(stamped >= before);
        assertEquals(stamped, PrefsHelper.getLongPref(context, "last_upload_user_action_time", "AppLockPrefs"));
    }
}
