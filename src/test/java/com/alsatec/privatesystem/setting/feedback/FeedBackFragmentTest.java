package com.alsatec.privatesystem.setting.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.NavSettingActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServerRule;

/**
 * The feedback screen, opened as the drawer opens it (NavSettingActivity, fragment_id 4).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentTest {

    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    public void sendReachesTheServerWithWhatWasTyped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavSettingActivity.class).putExtra("fragment_id", 4);
        Activity screen = Robolectric.buildActivity(NavSettingActivity.class, intent).setup().get();
        EditText content = (EditText) screen.findViewById(R.id.feedback_content);
        EditText contact = (EditText) screen.findViewById(R.id.feedback_contact);
        content.setText("Notes vanish after 3 & 4 = 7 edits");
        contact.setText("reader@example.com");
        int before = server.stored("userfeedback").size();

        screen.findViewById(R.id.top_bar_action).performClick();

        Map<String, String> sent = server.awaitStored("userfeedback", before + 1).get(before);
        assertEquals("Notes vanish after 3 & 4 = 7 edits", sent.get("content"));
        assertEquals("reader@example.com", sent.get("contact"));
        assertEquals("", content.getText().toString());
    }
}
