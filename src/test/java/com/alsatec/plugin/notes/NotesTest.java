/*
 * Robolectric tests that drive the notes screens end to end. Each test starts NotesMainActivity or
 * Home with a Start_Type extra, clicks real views, then checks both the screen and the notes table
 * through NotesModelImpl. setUp empties the table, so every count starts at zero. The save helper
 * writes rows directly, encrypted with the same cipher the assertions decrypt with. Steps that
 * post work are followed by idling the main looper, and results of background loading are polled
 * with waitFor. FakeLauncher stands in for the launcher's favorites store, so shortcut creation
 * and renaming can be read back.
 */
package com.alsatec.plugin.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.alsatec.privatesystem.media.MediaTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.data.NotesDbHelper;
import com.alsatec.plugin.notes.presenter.NotesModelImpl;
import com.alsatec.plugin.notes.ui.NotesDisplayFragment;
import com.alsatec.plugin.notes.ui.NotesEditFragment;
import com.alsatec.privatesystem.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import crypto.text.cipher.TextCipher;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Taken fresh for every test, and used by all the helpers below.
        app = RuntimeEnvironment.getApplication();
        // each test starts on an empty table
        NotesDbHelper.getInstance(app).getWritableDatabase().delete("notes", null, null);
    }

    @Test
    public void homeTileOpensTheListAndANewNote() {
        // setup() runs the activity through resume, and idling lets posted layout and loading
        // finish before views are looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View tile = home.findViewById(R.id.plugin_notes_icon);
        tile.performClick();
        // getNextStartedActivity removes the intent it returns, so the next call, after the add
        // button, sees only that click's intent.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(NotesMainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("self_editnote", list.getStringExtra("Start_Type"));
        home.findViewById(R.id.plugin_notes_add).performClick();
        assertEquals("plugin_editnote", shadowOf(home).getNextStartedActivity().getStringExtra("Start_Type"));
    }

    @Test
    public void listShowsNotesNewestFirstDecryptedOrItsEmptyState() {
        // A start without a start type (not from Home's tile) shows the list too.
        NotesMainActivity empty = Robolectric.buildActivity(NotesMainActivity.class, new Intent(app, NotesMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView emptyView = (TextView) empty.findViewById(R.id.empty_view);
        // The empty view becomes visible only once loading has found no rows, so the test polls
        // for it.
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.privacy_notes_empty_text), emptyView.getText().toString());

        // Dates as long as today's: the date column is text, sorted as text.
        save("older", 1600000000000L);
        save("newer", 1700000000000L);
        // Three items for two notes. Position 0 is the search row, where ed_search_input lives, so
        // notes start at position 1.
        NotesMainActivity activity = start("self_editnote").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // 1700000000000 sorts before 1600000000000. Both have thirteen digits, so text order
        // agrees with number order.
        assertEquals("newer", rowText(list, 1));
        assertEquals("older", rowText(list, 2));

        // A note written from the shortcut while the list is open comes in at its top.
        NotesMainActivity fromShortcut = Robolectric.buildActivity(NotesMainActivity.class,
                new Intent(app, NotesMainActivity.class).putExtra("Start_Type", "shutcut_editnote")).setup().get();
        ((EditText) fromShortcut.findViewById(R.id.note_edittext)).setText("newest");
        // Saving in a second activity while the first list is open. The first list has to pick up
        // the new row by itself.
        fromShortcut.findViewById(R.id.toolbar_finish).performClick();
        // 4 is the search row plus three notes. The child count must match too, because rowText
        // needs laid-out holders.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        assertEquals("newest", rowText(list, 1));
        // "older" moves from position 2 to 3 because the new note pushed every row down one.
        assertEquals("older", rowText(list, 3));
    }

    @Test
    public void newNoteIsSavedEncryptedAndAnEmptyOneIsRefused() {
        // Finishing with the editor untouched. The empty note is refused with a toast, and the
        // screen closes.
        ActivityController<NotesMainActivity> refused = start("plugin_editnote");
        ((TextView) refused.get().findViewById(R.id.toolbar_finish)).performClick();
        assertEquals(app.getString(R.string.notes_details_empt_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.get().isFinishing());
        // rows() reads through the model, so 0 shows that nothing was written despite the finish.
        assertEquals(0, rows().size());

        NotesMainActivity activity = start("plugin_editnote").get();
        ((EditText) activity.findViewById(R.id.note_edittext)).setText("my secret");
        // Taken before the click, so a saved date at or after it shows the date is stamped at save
        // time.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.toolbar_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Note> saved = rows();
        assertEquals(1, saved.size());
        // Stored text differs from the input yet decrypts back to it, so the model saves
        // ciphertext that cipher() can read.
        assertNotEquals("my secret", saved.get(0).getDetail());
        assertEquals("my secret", cipher().decrypt(saved.get(0).getDetail()));
        assertTrue(saved.get(0).getDate() >= before);
        // After a save started from inside the app, the editor is replaced by the display fragment
        // instead of the activity finishing.
        assertTrue(currentFragment(activity) instanceof NotesDisplayFragment);
    }

    @Test
    public void openedNoteIsEditedUnderTheSameId() {
        save("first text", 1000L);
        // Kept so the check below can show the edit updated this row rather than inserting a new
        // one.
        int id = rows().get(0).getId();
        NotesMainActivity activity = start("self_editnote").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
        // Two children: the search row and the single note, which is child 1.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText editor = (EditText) activity.findViewById(R.id.note_edittext);
        // Opening a note fills the editor with its decrypted text.
        assertEquals("first text", editor.getText().toString());
        editor.setText("second text");
        activity.findViewById(R.id.toolbar_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Note> saved = rows();
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getId());
        assertEquals("second text", cipher().decrypt(saved.get(0).getDetail()));
        assertTrue(currentFragment(activity) instanceof NotesDisplayFragment);
    }

    @Test
    public void selectedNotesAreDeletedAfterConfirming() {
        save("a", 1000L);
        save("b", 2000L);
        // Newest first, positions 1 to 3 hold c, b and a.
        save("c", 3000L);
        NotesMainActivity activity = start("self_editnote").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 4);
        // Consumed: the lifting finger's click would select the note off again.
        assertTrue(list.getChildAt(1).performLongClick());
        // The long press selected row 1 (c) and switched on selection mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_mode_top_bar).getVisibility());
        // Child 3 is "a". In selection mode a plain click adds it, so c and a are selected.
        list.getChildAt(3).performClick();
        activity.findViewById(R.id.select_bottom_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion may finish later, so the test polls for one row in the table and two items
        // (search row plus b) in the adapter.
        waitFor(() -> rows().size() == 1 && list.getAdapter().getItemCount() == 2);
        // The survivor is b, the middle note that was never selected.
        assertEquals("b", cipher().decrypt(rows().get(0).getDetail()));
    }

    @Test
    public void searchNarrowsTheListToMatchingNotes() {
        save("apple pie", 1000L);
        save("banana", 2000L);
        save("apple tart", 3000L);
        NotesMainActivity activity = start("self_editnote").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 4);
        EditText query = (EditText) list.getChildAt(0).findViewById(R.id.ed_search_input);
        query.setText("apple");
        // 3 is the search row plus the two "apple" notes.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The searched notes are not written to the log in clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // "banana" never matched the query, so it can appear in a log line only if note text
            // is written there.
            assertFalse(item.msg, item.msg.contains("banana"));
        }
        // No note contains "cherry", so the empty view shows the search-specific text instead of
        // the no-notes text.
        query.setText("cherry");
        TextView emptyView = (TextView) activity.findViewById(R.id.empty_view);
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.search_notes_result_empt), emptyView.getText().toString());
        query.setText("");
        // An empty query brings back all three notes plus the search row.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Back closes the search and keeps the matches; the next back leaves the screen.
        query.requestFocus();
        query.setText("apple");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        closeSearchThenLeave(activity, activity::onBackPressed);
        assertEquals(3, list.getAdapter().getItemCount());
        // The same with the title, the input left empty: the hint comes back.
        NotesMainActivity again = start("self_editnote").get();
        RecyclerView againList = (RecyclerView) again.findViewById(R.id.rv_list);
        waitFor(() -> againList.getChildCount() == 4);
        // Focus without typing, so the query stays empty.
        againList.getChildAt(0).findViewById(R.id.ed_search_input).requestFocus();
        closeSearchThenLeave(again, again.findViewById(R.id.toolbar_title)::performClick);
        assertEquals(View.VISIBLE, againList.getChildAt(0).findViewById(R.id.tv_search_hint).getVisibility());
    }

    /**
     * Presses twice, with checks in between. The first press may only take focus off the search
     * input and must leave the activity open. The second press must finish the activity. Idling
     * before each check lets posted focus changes settle.
     */
    private static void closeSearchThenLeave(NotesMainActivity activity, Runnable press) {
        View input = activity.findViewById(R.id.ed_search_input);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.isFocused());
        press.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isFocused());
        assertFalse(activity.isFinishing());
        press.run();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutIsAddedOnceOpensTheEditorAndIsRenamedOnLocaleChange() {
        // Installed before the activity starts, so the first shortcut request already finds the
        // launcher provider.
        SQLiteDatabase favorites = FakeLauncher.install();
        NotesMainActivity activity = start("self_editnote").get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Runs the toolbar menu action as if its item were tapped.
        toolbar.getMenu().performIdentifierAction(R.id.notes_add_shortcut, 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, because the favorites table was empty on this first request.
        assertEquals(1, sent.size());
        Intent install = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(app.getString(R.string.notes_shortcut_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The intent the launcher would fire. It is reused below to start the activity the way the
        // shortcut does.
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The launcher keeps it; a second request finds it and sends nothing.
        ContentValues row = new ContentValues();
        row.put("title", "old name");
        // Stored in toUri(0) form, which lets the next request recognize this row as the app's
        // shortcut.
        row.put("intent", shortcut.toUri(0));
        // Stored under a stale title, so the locale change below has something to rename.
        favorites.insert("favorites", null, row);
        toolbar.getMenu().performIdentifierAction(R.id.notes_add_shortcut, 0);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        NotesMainActivity fromShortcut = Robolectric.buildActivity(NotesMainActivity.class, shortcut).setup().get();
        // A shortcut start opens straight into the editor fragment, with no list first.
        assertTrue(currentFragment(fromShortcut) instanceof NotesEditFragment);
        ((EditText) fromShortcut.findViewById(R.id.note_edittext)).setText("quick");
        fromShortcut.findViewById(R.id.toolbar_finish).performClick();
        // Unlike a save started inside the app, a save from the shortcut closes the activity after
        // writing its one row.
        assertTrue(fromShortcut.isFinishing());
        assertEquals(1, rows().size());

        // The app reacts to the locale broadcast by updating the stored title through the
        // provider's update.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = favorites.query("favorites", new String[]{"title"}, null, null, null, null, null);
        c.moveToFirst();
        // Equal to the current shortcut name, so "old name" was replaced.
        assertEquals(app.getString(R.string.notes_shortcut_name), c.getString(0));
        c.close();
    }

    /** The launcher's favorites table, as the shortcut code finds it on Android 4.4 and later. */
    public static class FakeLauncher extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test share one database.
         */
        static SQLiteDatabase db;

        static SQLiteDatabase install() {
            // create(null) gives an in-memory database that exists only while this handle stays
            // open.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table favorites(_id integer primary key autoincrement, title text, intent text)");
            // Registers the provider under the authority the shortcut code looks up.
            Robolectric.buildContentProvider(FakeLauncher.class).create("com.android.launcher3.settings");
            return db;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every URI reads the favorites table, and no grouping or having clause is applied.
            return db.query("favorites", p, s, a, null, null, o);
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return db.update("favorites", v, s, a);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    /**
     * Starts NotesMainActivity with the given Start_Type. Idling then lets fragments attach and
     * the first load post before the test looks.
     */
    private ActivityController<NotesMainActivity> start(String startType) {
        Intent intent = new Intent(app, NotesMainActivity.class).putExtra("Start_Type", startType);
        ActivityController<NotesMainActivity> controller = Robolectric.buildActivity(NotesMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static TextCipher cipher() {
        // The same arguments on every call, so text encrypted in save decrypts in the assertions.
        return TextCipher.create("Key", "Salt", new byte[16]);
    }

    /**
     * Writes an already-encrypted note straight through the model, with no UI involved. The caller
     * chooses the date to fix the list order.
     */
    private void save(String text, long date) {
        Note note = new Note();
        note.setDetail(cipher().encrypt(text));
        note.setDate(date);
        NotesModelImpl.getInstance(app).saveNote(note);
    }

    private List<Note> rows() {
        // Blocks on the model's Observable and takes its first emission, the whole list, so rows
        // can be read on the test thread.
        return NotesModelImpl.getInstance(app).loadPrivacyNotes().toBlocking().first();
    }

    private static String rowText(RecyclerView list, int position) {
        // Looks up the row by adapter position, not child index. That holder must already be laid
        // out, or the lookup gives null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.detail_text)).getText().toString();
    }

    private static Object currentFragment(NotesMainActivity activity) {
        // Idling first applies any pending fragment transaction before the container is queried.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.notes_main_activity);
    }
}
