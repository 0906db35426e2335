/*
 * Covers the media tile on the home screen. It checks that the tile counts hidden photos and that
 * the cover picker stores a bundled cover or ignores an empty crop. It also checks that the cover
 * menu works after the screen is recreated, and that the launcher shortcut opens the private
 * photos and is re-sent on a locale change. The home field is set by the tests that open the tile,
 * and openFromTile reads it.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.util.MediaCoverUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home tile's count and cover, and the launcher shortcut to the private photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTileTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.setUp();
    }

    /**
     * Needs home to be opened first; the tile cover's click starts the private photos screen.
     */
    private PrivacyMediaActivity openFromTile() {
        home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_cover).performClick();
        return Robolectric.buildActivity(PrivacyMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Fires the toolbar menu item directly, without opening the overflow menu.
     */
    private static void menu(Activity screen, int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void tileCountsHiddenPhotosAndShowsTheChosenCover() throws Exception {
        // The photo is hidden before home opens, so the tile's first load finds 1.
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        home = MediaTestSupport.openHome();
        final TextView count = (TextView) home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_item_count);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is filled in after creation, so the test polls for it.
                return "1".contentEquals(count.getText());
            }
        });

        PrivacyMediaActivity screen = openFromTile();
        final RecyclerView photos = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.getAdapter().getItemCount() == 1;
            }
        });
        menu(screen, R.id.change_cover);
        Intent change = shadowOf(screen).getNextStartedActivity();
        // media_type 0 is the same value later passed to getCover.
        assertEquals(0, change.getIntExtra("media_type", -1));
        // With one hidden photo, the screen sends its image as first_cover.
        assertNotNull(change.getByteArrayExtra("first_cover"));
        SelectCoverActivity covers = Robolectric.buildActivity(SelectCoverActivity.class, change).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView grid = (RecyclerView) covers.findViewById(R.id.rv_list);
        // The 6 items are the current cover followed by the bundled ones, so position 2 is
        // ic_cover2.
        assertEquals(6, grid.getAdapter().getItemCount());
        // the current cover, then ic_cover1, ic_cover2...
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.select_cover_item_image).performClick();

        // A bundled cover is saved under photo_data and closes the picker at once.
        assertTrue(covers.isFinishing());
        assertEquals("ic_cover2", app().getSharedPreferences("media_prefs", 0).getString("photo_data", null));
        assertNotNull(MediaCoverUtils.getCover(app(), 0));
    }

    @Test
    public void aCropThatGivesBackNoImageKeepsTheCover() throws Exception {
        File picked = addGalleryPhoto("Trip", "a.jpg", 1);
        // Opened directly, with media_type 0 and no first_cover.
        SelectCoverActivity covers = Robolectric.buildActivity(SelectCoverActivity.class,
                new Intent(app(), SelectCoverActivity.class).putExtra("media_type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView grid = (RecyclerView) covers.findViewById(R.id.rv_list);
        // The last item picks an image from the gallery, which starts a pick and then a crop, both
        // for result.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.select_cover_item_image).performClick();
        Intent pick = shadowOf(covers).getNextStartedActivityForResult().intent;
        shadowOf(covers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(covers).getNextStartedActivityForResult().intent;

        // An OK crop whose intent carries no image must neither save a cover nor close the screen.
        shadowOf(covers).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertNull(app().getSharedPreferences("media_prefs", 0).getString("photo_data", null));
        assertFalse(covers.isFinishing());
    }

    @Test
    public void afterTheScreenIsTurnedTheMenuStillChangesTheCover() throws Exception {
        hide(null, addGalleryPhoto("Trip", "a.jpg", 1));
        home = MediaTestSupport.openHome();
        home.findViewById(R.id.media_photo_view).findViewById(R.id.media_view_cover).performClick();
        ActivityController<PrivacyMediaActivity> screen = Robolectric.buildActivity(PrivacyMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // turning the phone makes the screen again
        screen.recreate();
        // After recreate, screen.get() returns the new instance; the old one is destroyed and its
        // views are stale.
        final RecyclerView photos = (RecyclerView) screen.get().findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.getAdapter().getItemCount() == 1;
            }
        });

        menu(screen.get(), R.id.change_cover);

        Intent change = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SelectCoverActivity.class.getName(), change.getComponent().getClassName());
        // The recreated screen still builds the change-cover intent with first_cover.
        assertNotNull(change.getByteArrayExtra("first_cover"));
    }

    @Test
    public void shortcutOpensThePrivatePhotosAndIsRenamedOnALocaleChange() {
        home = MediaTestSupport.openHome();
        PrivacyMediaActivity screen = openFromTile();
        // Adding the shortcut sends a launcher INSTALL_SHORTCUT broadcast, which Robolectric
        // records.
        menu(screen, R.id.add_shortcut);
        Intent install = lastShortcutBroadcast();
        assertEquals("Private photos", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(PrivacyMediaActivity.class.getName(), shortcut.getComponent().getClassName());

        // Building the screen from the shortcut's own intent shows the same title as the tile
        // route.
        PrivacyMediaActivity opened = Robolectric.buildActivity(PrivacyMediaActivity.class, shortcut).setup().get();
        assertEquals("Private photos", ((TextView) opened.findViewById(R.id.toolbar_title)).getText().toString());

        // The count before the locale broadcast; afterwards there must be the locale intent itself
        // plus at least one new one.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app()).getBroadcastIntents().size() > sent + 1);
        Intent renamed = lastShortcutBroadcast();
        assertEquals("Private photos", renamed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Intent does not compare by content, so the targets are compared through toUri(0).
        assertEquals(shortcut.toUri(0), ((Intent) renamed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));
    }

    /**
     * Scans from the newest broadcast, so it returns the last shortcut sent.
     */
    private static Intent lastShortcutBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no shortcut sent");
    }
}
