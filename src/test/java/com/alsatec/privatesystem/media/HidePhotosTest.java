/*
 * Drives the hide flow end to end. Each test opens the home screen, taps an add button and picks
 * photos in SelectMediaActivity, sometimes through SelectAlbumActivity and AlbumPhotoActivity. It
 * then runs the FileProcesseService jobs the picker started and checks the private images table
 * and the gallery count. Each activity is built on its own, so results are handed from child to
 * parent with receiveResult, in the order the children finish. The last test only watches the
 * album list follow a gallery change.
 */
package com.alsatec.privatesystem.media;

import static com.alsatec.privatesystem.media.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.AlbumPhotoActivity;
import com.alsatec.privatesystem.media.Photo.SelectAlbumActivity;
import com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HidePhotosTest {

    @Before
    public void setUp() throws Exception {
        // Must run before every test: it resets the fake gallery and the singletons, which would
        // otherwise keep the previous test's context.
        MediaTestSupport.setUp();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tileAddHidesTheChosenGalleryPhoto() throws Exception {
        // Only a.jpg becomes a real JPEG, because this test uses native graphics and its thumbnail
        // must decode; b.jpg stays 1000 bytes of fill.
        File photo = writeJpeg(addGalleryPhoto("Trip", "a.jpg", 1));
        addGalleryPhoto("Trip", "b.jpg", 2);

        Activity home = MediaTestSupport.openHome();
                // The tile's add button starts the picker, which is read back as the next started
                // activity and built by hand.
                home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_add_media).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        final SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, pick).setup().get();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out children are awaited, because
                // findViewHolderForAdapterPosition returns null for a row that is not bound yet.
                return grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2;
            }
        });

        // the newest photo comes first
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_image_view).performClick();
        // OK starts the encrypt job. runStartedServices runs it and blocks until it reports
        // completion or error.
        picker.findViewById(R.id.media_bottom_ok).performClick();
        runStartedServices();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker closes itself only after the job ends, so this wait also covers the
                // UI reacting to the completion.
                return picker.isFinishing();
            }
        });
        // the progress showed while hiding and is closed
        LoadingDialog progress = (LoadingDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the progress shown during encryption; it must carry msg_encrypting
        // and already be dismissed.
        assertEquals(app().getString(R.string.msg_encrypting), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // The hidden source file is gone from DCIM and the gallery drops from 2 rows to 1, leaving
        // b.jpg.
        assertFalse(photo.exists());
        assertEquals(1, galleryCount());
        try (Cursor row = PhotoDbHelper.getInstance(app()).getReadableDatabase().rawQuery(
                "select private_path, source_path, bucketname, thumbnail_data from images", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertTrue(CryptoUtils.isEncrypted(row.getString(0)));
            // source_path being a.jpg confirms that grid position 1 was the older photo.
            assertEquals(photo.getAbsolutePath(), row.getString(1));
            // Photos picked from the flat grid get no bucket name, unlike the album path below.
            assertNull(row.getString(2));
            assertNotNull(row.getBlob(3));
        }
    }

    @Test
    public void albumsTabAddHidesPhotosChosenInOneGalleryAlbumUnderItsName() throws Exception {
        addGalleryPhoto("Trip", "a.jpg", 1);
        addGalleryPhoto("Cats", "b.jpg", 2);
        addGalleryPhoto("Cats", "c.jpg", 3);
        Activity home = MediaTestSupport.openHome();
                // The cover opens the private photos screen, whose add button sits beside its
                // album list.
                home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_cover).performClick();
        PrivacyMediaActivity screen = Robolectric.buildActivity(PrivacyMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((View) screen.findViewById(R.id.rv_list).getParent()).findViewById(R.id.fab_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        // The add button tags the picker with enter_from "enter_album", the value that leads this
        // flow to keep the album name.
        assertEquals("enter_album", add.getStringExtra("enter_from"));
        final SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, add).setup().get();
        waitForItems((RecyclerView) picker.findViewById(R.id.recycler_view), 3);

        // The toolbar button switches to the album picker, started for result.
        picker.findViewById(R.id.toolbar_take_media).performClick();
        Intent albumsIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        SelectAlbumActivity albums = Robolectric.buildActivity(SelectAlbumActivity.class, albumsIntent).setup().get();
        RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.recycler_view);
        waitForItems(albumList, 2);
        View cats = null;
        // The rows are searched by title, because the test does not rely on the album order.
        for (int i = 0; i < 2; i++) {
            View row = albumList.getChildAt(i);
            if ("Cats".contentEquals(((TextView) row.findViewById(R.id.album_title)).getText())) {
                cats = row;
            }
        }
        // Cats holds 2 of the 3 gallery photos; Trip holds the other.
        assertEquals("2", ((TextView) cats.findViewById(R.id.album_count)).getText().toString());
        cats.performClick();

        Intent albumPhotosIntent = shadowOf(albums).getNextStartedActivityForResult().intent;
        AlbumPhotoActivity albumPhotos = Robolectric.buildActivity(AlbumPhotoActivity.class, albumPhotosIntent).setup().get();
        RecyclerView photos = (RecyclerView) albumPhotos.findViewById(R.id.recycler_view);
        waitForItems(photos, 2);
        photos.getChildAt(0).findViewById(R.id.item_image_view).performClick();
        albumPhotos.findViewById(R.id.media_bottom_ok).performClick();
        // OK in the album's photo grid finishes at once; the pick travels back as a result, not as
        // a job.
        assertTrue(albumPhotos.isFinishing());

        // The result passes up the chain: AlbumPhotoActivity to SelectAlbumActivity, which
        // finishes, then its own result goes to the picker, which starts the encrypt job.
        shadowOf(albums).receiveResult(albumPhotosIntent, Activity.RESULT_OK, shadowOf(albumPhotos).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(picker).receiveResult(albumsIntent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        runStartedServices();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        try (Cursor row = PhotoDbHelper.getInstance(app()).getReadableDatabase().rawQuery(
                "select bucketname from images", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The hidden row is filed under the gallery album it came from.
            assertEquals("Cats", row.getString(0));
        }
        // 3 gallery photos minus the 1 hidden leaves 2.
        assertEquals(2, galleryCount());
    }

    @Test
    public void albumListShrinksWhenAGalleryAlbumGoes() throws Exception {
        addGalleryPhoto("Trip", "a.jpg", 1);
        addGalleryPhoto("Cats", "b.jpg", 2);
        // The album picker opened with no extras lists every gallery album.
        RecyclerView albums = (RecyclerView) Robolectric.buildActivity(SelectAlbumActivity.class)
                .setup().get().findViewById(R.id.recycler_view);
        waitForItems(albums, 2);

        // Deleting every Cats row from the fake gallery leaves only Trip.
        app().getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "bucket_display_name = ?", new String[]{"Cats"});
        // The notifyChange on the images uri is the signal after which the list must shrink from 2
        // albums to 1.
        app().getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        waitForItems(albums, 1);
    }

    /**
     * Waits for the count in both the adapter and the laid-out children, since callers then read
     * rows through getChildAt.
     */
    private static void waitForItems(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }
}
