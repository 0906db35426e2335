/*
 * Exercises the full-screen video pager reached from the hidden video list. One test plays the
 * same hidden video twice through VideoPlayActivity and checks that each play reads plain bytes.
 * When the pager is destroyed, it expects a single encrypt-play job naming that file, runs it, and
 * proves the result decrypts back to the original. Another test deletes, unhides and shares from
 * the pager's bottom bar, checking the adapter count and the files on storage after each action.
 * The last checks the bars' first visibility. The helpers openList and openPage walk Home, list
 * and pager, and confirm accepts an action's dialog and runs the jobs it started.
 */
package com.alsatec.privatesystem.media.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.video.videoplayer.VideoPlayActivity;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPageActivityTest extends VideoTestSupport {

    @Test
    public void playsDecryptedAndEncryptsAgainOnce() throws Exception {
        VideoTestSupport.hide(false, VideoTestSupport.addGalleryVideo("DCIM/Camera", "beach.mp4", "beach"));
        Activity list = openList();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();

        // The controller is kept, not just the activity, so the pager can later be paused, stopped
        // and destroyed to set off re-encryption.
        ActivityController<VideoPageActivity> page = Robolectric.buildActivity(VideoPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        VideoTestSupport.idle();
        ViewPager pager = (ViewPager) page.get().findViewById(R.id.viewpager_photo_page);
        String played = null;
        // The video is played twice, and played ends up holding the last path. The single-element
        // list expected below means the second play must not add another file to re-encrypt.
        for (int i = 0; i < 2; i++) {
            pager.getChildAt(0).findViewById(R.id.video_play).performClick();
            VideoTestSupport.idle();
            Intent play = shadowOf(page.get()).getNextStartedActivity();
            assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
            Uri uri = play.getData();
            played = uri.getPath();
            // The file handed to the player holds the plain content, so the pager decrypts before
            // it starts playback.
            assertEquals("beach", new String(Files.readAllBytes(new File(played).toPath()), "UTF-8"));
            VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
            // The VideoView is the first child of the player's content view. Its shadow records
            // the URI it was given and whether start was called.
            ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
            assertEquals(uri.toString(), video.getVideoURIString());
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            player.finish();
        }

        // Re-encryption is requested only once the pager goes down. The service intent is peeked
        // rather than consumed, so runStartedServices can still run it.
        page.pause().stop().destroy();
        Intent encryptAgain = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("action_encrypt_play", encryptAgain.getAction());
        assertEquals(Collections.singletonList(played), encryptAgain.getStringArrayListExtra("data_list"));
        // Exactly one FileProcesseService job runs. Decrypting in place then returns 0 and gives
        // back the original bytes, which proves the job encrypted the played copy reversibly.
        assertEquals(1, VideoTestSupport.runStartedServices());
        assertTrue(CryptoUtils.isEncrypted(played));
        assertEquals(0, CryptoUtils.decryptFile(played, null));
        assertFalse(CryptoUtils.isEncrypted(played));
        assertEquals("beach", new String(Files.readAllBytes(new File(played).toPath()), "UTF-8"));
    }

    @Test
    public void pageDeletesUnhidesAndShares() throws Exception {
        VideoTestSupport.hide(false,
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "a.mp4", "a"),
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "b.mp4", "b"),
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "c.mp4", "c"));
        // Newest first: c at 0.
        Activity list = openList();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        VideoPageActivity page = VideoTestSupport.next(list, VideoPageActivity.class);
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager_photo_page);
        // The pager opens on c, row 0 of the list, with all three items.
        assertEquals(3, pager.getAdapter().getCount());

        confirm(page, R.id.media_bottom_delete);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery path of c stays empty, so deleting does not put the file back.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c.mp4").exists());

        // After the delete the pager shows b. Unhiding writes b back to its old folder with its
        // plain bytes.
        confirm(page, R.id.media_bottom_show);
        assertEquals(1, pager.getAdapter().getCount());
        File restored = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.mp4");
        assertEquals("b", new String(Files.readAllBytes(restored.toPath()), "UTF-8"));

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Receive";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), player);
        page.findViewById(R.id.media_bottom_share).performClick();
        VideoTestSupport.idle();
        // The started activity wraps the actual send intent in EXTRA_INTENT, and that intent's
        // stream is the shared file.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only a is left, and the shared stream points at a readable plain copy of it.
        assertEquals("a", new String(Files.readAllBytes(new File(shared.getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void pageOpensWithItsBarsGoneAndATapShowsThem() throws Exception {
        VideoTestSupport.hide(false, VideoTestSupport.addGalleryVideo("DCIM/Camera", "a.mp4", "a"));
        MediaTestSupport.assertBarsGoneUntilATap(openPage());
    }

    /**
     * Opens the first row of the hidden list into the pager.
     */
    private static VideoPageActivity openPage() {
        Activity list = openList();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        return VideoTestSupport.next(list, VideoPageActivity.class);
    }

    /**
     * The cover of Home's video tile leads to the hidden video list.
     */
    private static Activity openList() {
        Activity home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        return VideoTestSupport.next(home, PrivacyMediaActivity.class);
    }

    /**
     * Clicks a bottom-bar action and accepts the latest dialog with its positive button. It then
     * drains the main looper so the posted work runs.
     */
    private static void confirm(VideoPageActivity page, int action) {
        page.findViewById(action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoTestSupport.idle();
        // Robolectric only records started services and does not run them. Without this step the
        // file moves that the assertions check would never happen.
        VideoTestSupport.runStartedServices();
    }
}
