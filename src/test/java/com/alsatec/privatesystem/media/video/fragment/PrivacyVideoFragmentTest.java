/*
 * Checks the selection actions of the hidden video list. Three gallery videos are hidden; then the
 * top row is long-pressed and deleted, the next one unhidden, and the last one shared. Each step
 * is confirmed through its dialog and its file jobs are run. After each step both the adapter and
 * the videos table are counted, and the files on storage are checked. Last, the list is reopened
 * from Home, and the plain copy made for sharing must be gone and the hidden file encrypted.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.video.VideoTestSupport;
import com.alsatec.privatesystem.media.video.db.VideoUris;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyVideoFragmentTest extends VideoTestSupport {

    /**
     * The fields are set by the test before act and rows read them.
     */
    private Activity activity;
    private Activity home;
    private RecyclerView list;

    @Test
    public void deletesUnhidesAndSharesTheSelection() throws Exception {
        VideoTestSupport.hide(false,
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "a.mp4", "a"),
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "b.mp4", "b"),
                VideoTestSupport.addGalleryVideo("DCIM/Camera", "c.mp4", "c"));
        home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        activity = VideoTestSupport.next(home, PrivacyMediaActivity.class);
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        // Newest first: c is at the top. Delete it.
        act(0, R.id.media_bottom_delete);
        assertEquals(2, list.getAdapter().getItemCount());
        // rows counts the database table itself, so this checks that the row was removed, not only
        // the adapter item.
        assertEquals(2, rows());

        // Unhide b: back to where it was hidden from.
        act(0, R.id.media_bottom_show);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, rows());
        File restored = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.mp4");
        assertEquals("b", new String(Files.readAllBytes(restored.toPath()), "UTF-8"));
        // Deleting c did not put it back in the gallery.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c.mp4").exists());

        // Share a with the one app that takes videos.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Receive";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), player);
        // Only one activity resolves the send intent, so the chooser's inner intent is expected to
        // name that activity's package.
        act(0, R.id.media_bottom_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.player", send.getPackage());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("a", new String(Files.readAllBytes(new File(shared.getPath()).toPath()), "UTF-8"));

        // Back in the list, the plain copy made for sharing is encrypted again.
        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        VideoTestSupport.next(home, PrivacyMediaActivity.class);
        // Reopening the list removes the plain shared copy.
        assertFalse(new File(shared.getPath()).exists());
        // The hidden file's path is the shared path without its last extension; for example,
        // name.ext gives name.
        String hidden = shared.getPath().substring(0, shared.getPath().lastIndexOf('.'));
        assertTrue(CryptoUtils.isEncrypted(hidden));
    }

    /** Long-presses a row into selection mode, taps an action of the bottom bar and confirms. */
    private void act(int position, int action) {
        // The long-press starts selection with this row selected, and the bottom action then
        // applies to it.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        activity.findViewById(action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation may be a platform AlertDialog or a support-library one, so either type
        // gets its positive button clicked.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        VideoTestSupport.idle();
        VideoTestSupport.runStartedServices();
    }

    private int rows() {
        // Counts rows in the videos table through the app's own database helper.
        return (int) DatabaseUtils.queryNumEntries(
                VideoUris.getInstance(activity).getReadableDatabase(), "videos");
    }
}
