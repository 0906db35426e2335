package com.alsatec.privatesystem.media.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListModelTest {

    @Before
    public void setUp() throws Exception {
        VideoTestSupport.setUp();
    }

    @After
    public void tearDown() {
        VideoTestSupport.tearDown();
    }

    @Test
    public void tileShowsCountAndCoverAndTheShortcutOpensTheVideos() throws Exception {
        VideoTestSupport.hide(false, VideoTestSupport.addGalleryVideo("DCIM/Camera", "beach.mp4", "beach"));
        VideoTestSupport.hide(true, VideoTestSupport.addGalleryVideo("DCIM/Trip", "hike.mp4", "hike"));

        Activity home = VideoTestSupport.startHome();
        View tile = home.findViewById(R.id.media_video_view);
        assertEquals("2", ((TextView) tile.findViewById(R.id.media_view_item_count)).getText().toString());
        assertEquals(View.GONE, tile.findViewById(R.id.media_view_empty).getVisibility());
        assertNotNull(((ImageView) tile.findViewById(R.id.media_view_cover)).getDrawable());

        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        Activity videos = VideoTestSupport.next(home, PrivacyMediaActivity.class);
        ((Toolbar) videos.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_shortcut, 0);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Private videos", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(PrivacyMediaActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(2, shortcut.getIntExtra("fragment_id", 0));
    }
}
