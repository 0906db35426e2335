/*
 * Drives the video tile on Home from start to end. Two gallery videos are hidden, one loose and
 * one into an album, and the tile's count, empty view and cover are checked. Tapping the cover
 * opens PrivacyMediaActivity. Its toolbar menu is then used to start the cover picker and to
 * broadcast a launcher shortcut. The shortcut's own intent is replayed to build a fresh
 * PrivacyMediaActivity, whose title is checked. Each assertion sees finished state because
 * VideoTestSupport runs background work and started services inline.
 */
package com.alsatec.privatesystem.media.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.SelectCoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListModelTest extends VideoTestSupport {

    @Test
    public void tileShowsCountAndCoverAndTheMenuChangesCoverAndAddsTheShortcut() throws Exception {
        VideoTestSupport.hide(false, VideoTestSupport.addGalleryVideo("DCIM/Camera", "beach.mp4", "beach"));
        // The second video is hidden with album true. The count of 2 below means the tile counts
        // album videos together with loose ones.
        VideoTestSupport.hide(true, VideoTestSupport.addGalleryVideo("DCIM/Trip", "hike.mp4", "hike"));

        Activity home = MediaTestSupport.openHome();
        View tile = home.findViewById(R.id.media_video_view);
        assertEquals("2", ((TextView) tile.findViewById(R.id.media_view_item_count)).getText().toString());
        // With hidden videos present, the empty placeholder is gone and a cover drawable is set.
        assertEquals(View.GONE, tile.findViewById(R.id.media_view_empty).getVisibility());
        assertNotNull(((ImageView) tile.findViewById(R.id.media_view_cover)).getDrawable());

        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        Activity videos = VideoTestSupport.next(home, PrivacyMediaActivity.class);
        Toolbar toolbar = (Toolbar) videos.findViewById(R.id.toolbar);
        // Change cover hands the newest video's thumbnail on as the current cover.
        toolbar.getMenu().performIdentifierAction(R.id.change_cover, 0);
        // Menu actions only record the activities they start. The intent is read from the shadow
        // and expected to carry media_type 1 and a non-empty first_cover byte array.
        Intent cover = shadowOf(videos).getNextStartedActivity();
        assertEquals(SelectCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(1, cover.getIntExtra("media_type", 0));
        assertTrue(cover.getByteArrayExtra("first_cover").length > 0);

        toolbar.getMenu().performIdentifierAction(R.id.add_shortcut, 0);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut is requested by broadcast, so the most recent broadcast intent is taken as
        // the install request.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Private videos", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(PrivacyMediaActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(2, shortcut.getIntExtra("fragment_id", 0));
        // Building the activity from this exact intent checks that the shortcut really leads back
        // to the same screen, not just that its extras are set.
        Activity fromShortcut = Robolectric.buildActivity(PrivacyMediaActivity.class, shortcut).setup().get();
        // Idling lets posted work finish, so the toolbar title is set before it is read.
        VideoTestSupport.idle();
        assertEquals("Private videos",
                ((TextView) fromShortcut.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
