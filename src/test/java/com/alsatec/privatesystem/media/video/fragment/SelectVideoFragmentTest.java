/*
 * Checks the gallery picker reached from the video tile's add button. A picked video is hidden by
 * one FileProcesseService job. The test then reads the videos table directly: the private path is
 * encrypted, a thumbnail blob is stored, no album is set, and the title comes from the file name.
 * The source file and its MediaStore entry must be gone, and the picker must be finishing.
 * Recreating the picker must not stack a second SelectMediaFragment. When the private store's
 * folder cannot be made, the picker must show the storage error, leave the source and the table
 * untouched, and stay open.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.SelectMediaFragment;
import com.alsatec.privatesystem.media.video.VideoTestSupport;
import com.alsatec.privatesystem.media.video.db.VideoUris;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoFragmentTest extends VideoTestSupport {

    @Test
    public void hidesThePickedGalleryVideo() throws Exception {
        File source = VideoTestSupport.addGalleryVideo("DCIM/Trip", "clip.mp4", "the video's bytes");

        Activity home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_add_media);
        Activity activity = VideoTestSupport.next(home, SelectMediaActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.media_bottom_ok).performClick();
        // Confirming starts exactly one job, and nothing is hidden until it runs.
        assertEquals(1, VideoTestSupport.runStartedServices());

        Cursor row = VideoUris.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT private_path, thumbnail_data, bucket_name, title FROM videos", null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getCount());
        assertTrue(CryptoUtils.isEncrypted(row.getString(0)));
        assertTrue(row.getBlob(1).length > 0);
        // bucket_name stays NULL for a picked video. The title is the file name without its
        // extension, so clip.mp4 gives clip.
        assertTrue(row.isNull(2));
        assertEquals("clip", row.getString(3));
        row.close();
        assertFalse(source.exists());
        // The gallery provider has no rows left, so the video was removed from the MediaStore as
        // well as from disk.
        Cursor gallery = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        assertEquals(0, gallery.getCount());
        gallery.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenTurnedKeepsOnePicker() throws Exception {
        Activity home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_add_media);
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();

        // recreate runs the full destroy and rebuild that a rotation would. A count of 1 means the
        // restored fragment is reused rather than joined by a new one.
        picker.recreate();

        assertEquals(1, MediaTestSupport.fragmentsOf(picker.get(), SelectMediaFragment.class));
    }

    @Test
    public void saysSoWhenThePrivateStoreCannotBeMade() throws Exception {
        File source = VideoTestSupport.addGalleryVideo("DCIM/Trip", "clip.mp4", "the video's bytes");
        // A file where the private store's folder must go: its folders cannot be made.
        new File(Environment.getExternalStorageDirectory(), ".PrivateSystem").createNewFile();
        Activity home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_add_media);
        Activity activity = VideoTestSupport.next(home, SelectMediaActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.media_bottom_ok).performClick();
        VideoTestSupport.runStartedServices();

        // The support-library dialog is the latest one shown, and its message view must hold the
        // storage permission string.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_sdcard_no_permission),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // On failure everything stays as it was: the gallery file remains, no row is written and
        // the picker stays open.
        assertTrue(source.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(VideoUris.getInstance(activity).getReadableDatabase(), "videos"));
        assertFalse(activity.isFinishing());
    }
}
