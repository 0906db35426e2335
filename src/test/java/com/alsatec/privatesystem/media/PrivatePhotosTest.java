/*
 * Covers the private photos screen reached from the home tile. It checks album listing, recreation
 * and the selection mode, and, in the viewer, re-encryption, delete, unhide and share. setUp opens
 * home, so openFromTile can follow hide. openViewer keeps its controller in viewerController, so a
 * test can drive the viewer's lifecycle. The helpers reading private_path assume exactly one
 * hidden photo.
 */
package com.alsatec.privatesystem.media;

import static com.alsatec.privatesystem.media.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.PhotoPageActivity;
import com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The private photos screen, its albums and the viewer, reached from the home tile.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhotosTest {

    private Activity home;
    private org.robolectric.android.controller.ActivityController<PhotoPageActivity> viewerController;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.setUp();
        // Home opens before any photo is hidden; these tests do not read the tile count.
        home = MediaTestSupport.openHome();
    }

    private PrivacyMediaActivity openFromTile() {
                home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_cover).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacyMediaActivity.class, open).setup().get();
    }

    private static void waitForItems(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    /**
     * Reads only the first row; with no hidden photo, getString on the empty cursor throws.
     */
    private static String privatePath() {
        try (Cursor row = PhotoDbHelper.getInstance(app()).getReadableDatabase()
                .rawQuery("select private_path from images", null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /**
     * Tapping the single row starts the viewer at position 0. The helper returns once the file at
     * private_path is decrypted in place.
     */
    private PhotoPageActivity openViewer() {
        PrivacyMediaActivity screen = openFromTile();
        RecyclerView photos = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitForItems(photos, 1);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, view.getIntExtra("position", -1));
        viewerController = Robolectric.buildActivity(PhotoPageActivity.class, view).setup();
        final PhotoPageActivity viewer = viewerController.get();
        final String path = privatePath();
        // the page shows the photo decrypted
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same path is polled: the viewer decrypts the stored file where it lies, not
                // into a copy.
                return new File(path).exists() && !CryptoUtils.isEncrypted(path);
            }
        });
        return viewer;
    }

    /**
     * Presses the positive button of the newest alert and idles, so its click work runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void listsHiddenPhotosAndAlbumsAndOpensAnAlbum() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        // One photo is hidden loose; two are hidden as an album, which takes the gallery name
        // Cats.
        hide("album", addGalleryPhoto("Cats", "b.jpg", 2), addGalleryPhoto("Cats", "c.jpg", 3));

        PrivacyMediaActivity screen = openFromTile();
        // Album photos stay out of the main list, which shows only the loose photo.
        waitForItems((RecyclerView) screen.findViewById(R.id.recycler_view), 1);
        RecyclerView albums = (RecyclerView) screen.findViewById(R.id.rv_list);
        waitForItems(albums, 1);
        View album = albums.getChildAt(0);
        assertEquals("Cats", ((TextView) album.findViewById(R.id.privacy_album_photo_title)).getText().toString());
        assertEquals("2", ((TextView) album.findViewById(R.id.privacy_album_photo_count)).getText().toString());

        album.findViewById(R.id.privacy_album_photo_cover).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("Cats", open.getStringExtra("album_name"));
        PrivacyAlbumActivity albumScreen = Robolectric.buildActivity(PrivacyAlbumActivity.class, open).setup().get();
        // The album screen opened by name lists both Cats photos.
        waitForItems((RecyclerView) albumScreen.findViewById(R.id.recycler_view), 2);
    }

    @Test
    public void anAlbumTurnedKeepsOneList() throws Exception {
        hide("album", addGalleryPhoto("Cats", "b.jpg", 2));
        Intent open = new Intent(app(), PrivacyAlbumActivity.class).putExtra("album_name", "Cats");
        org.robolectric.android.controller.ActivityController<PrivacyAlbumActivity> albumScreen =
                Robolectric.buildActivity(PrivacyAlbumActivity.class, open).setup();

        albumScreen.recreate();

        // After recreation, exactly one list fragment must exist; a second would mean it was added
        // again.
        assertEquals(1, fragmentsOf(albumScreen.get(), PrivacyMediaFragment.class));
    }

    @Test
    public void backLeavesTheSelectionAndBringsBackTheAddButton() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        PrivacyMediaActivity screen = openFromTile();
        RecyclerView photos = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitForItems(photos, 1);
        View add = ((View) photos.getParent()).findViewById(R.id.fab_add);
        // A long press enters selection mode and hides the add button.
        photos.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(View.GONE, add.getVisibility());

        screen.onBackPressed();

        // Back ends the selection instead of closing the screen, and the add button returns.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void viewerEncryptsThePhotoAgainOnLeaving() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        openViewer();

        // Leaving the viewer starts a job; runStartedServices runs it so the file is encrypted
        // again and the photo stays hidden.
        viewerController.pause().stop().destroy();
        runStartedServices();

        assertTrue(CryptoUtils.isEncrypted(privatePath()));
        assertEquals(1, hiddenCount());
    }

    @Test
    public void viewerOpensWithItsBarsGoneAndATapShowsThem() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        assertBarsGoneUntilATap(openViewer());
    }

    @Test
    public void viewerDeletesAfterConfirmingAndClosesWhenNoneIsLeft() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        PhotoPageActivity viewer = openViewer();
        String path = privatePath();

        viewer.findViewById(R.id.media_bottom_delete).performClick();
        // Delete asks first; the confirmed job removes the row and the stored file, and the viewer
        // closes with none left.
        confirm();
        runStartedServices();

        waitForFinish(viewer);
        assertEquals(0, hiddenCount());
        assertFalse(new File(path).exists());
    }

    @Test
    public void viewerUnhidesIntoPrivatePicturesWhenThePhotoHadNoAlbum() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        PhotoPageActivity viewer = openViewer();

        viewer.findViewById(R.id.media_bottom_show).performClick();
        confirm();
        runStartedServices();

        waitForFinish(viewer);
        assertEquals(0, hiddenCount());
        // A photo hidden with no album is restored under PrivatePictures with its original name
        // and its 1000 bytes.
        File restored = new File(Environment.getExternalStorageDirectory(), "PrivatePictures/a.jpg");
        assertTrue(restored.exists());
        assertEquals(1000, restored.length());
    }

    @Test
    public void viewerSharesADecryptedCopy() throws Exception {
        ComponentName target = new ComponentName("org.example.share", "org.example.share.ShareActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(target, filter);
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        final PhotoPageActivity viewer = openViewer();

        viewer.findViewById(R.id.media_bottom_share).performClick();

        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the queue entry, so the found intent is kept in
                // the array for the asserts.
                chooser[0] = shadowOf(viewer).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(target.getPackageName(), send.getPackage());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is a decrypted copy next to the private file, with .jpg added; the photo
        // stays hidden.
        assertEquals(privatePath() + ".jpg", copy.getPath());
        assertFalse(CryptoUtils.isEncrypted(copy.getPath()));
        assertEquals(1, hiddenCount());
    }
}
