/*
 * Robolectric tests for hiding documents. A fake media store and temporary folders stand in for
 * device storage. Documents are written and registered there, then the select and list screens or
 * FileModel are driven directly. setUp points external storage at a temporary sdcard, wipes the
 * documents and private folders, resets FileModel and empties the files table, so every test
 * starts with nothing hidden. Assertions check three places that must agree: the files table, the
 * encrypted private folder and the media store. Background work is awaited by polling with
 * waitFor, and only the crash test sleeps.
 */
package com.alsatec.privacyfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.alsatec.privatesystem.media.MediaTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.database.DatabasePathContext;
import com.alsatec.privacyfile.database.FilesDatabaseHelper;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.privacyfile.mvp.FileModel;
import com.alsatec.privatesystem.applock.LockTestSupport;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.media.FakeMediaStore;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFilesTest {

    /**
     * Both folders are created once, when the class loads, and reused by every test. setUp empties
     * DOCUMENTS before each one.
     */
    private static final File SDCARD = new File(newDir("device"), "sdcard");
    private static final File DOCUMENTS = new File(newDir("card"), "Documents");

    private Context context;
    private File documents;
    /**
     * The list screen opened by openList, kept so tests can read its started intents and its
     * bottom bar.
     */
    private Activity list;

    /**
     * Wraps the checked IOException, so this can run inside static field initializers.
     */
    private static File newDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix).toFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth first: children are deleted before their folder, because File.delete fails on a
     * non-empty directory. A missing path lists null, and its delete just returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    @Before
    public void setUp() throws Exception {
        // The document filter leaves out the folder above the app's external cache, which under
        // Robolectric holds the whole storage root, so the documents lie in a folder of their own.
        SDCARD.mkdirs();
        // Environment's external storage now resolves to the temporary sdcard for this test.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        deleteTree(DOCUMENTS);
        // Left alone, encrypted files would carry over between tests, so private-folder counts
        // could not start at zero.
        deleteTree(new File(StorageUtils.getPrivateRootDir()));
        context = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // The singleton model lives across tests, so it is released before the table under it is
        // emptied.
        FileModel.getInstance(context).release();
        FilesDatabaseHelper.getInstance(context).getWritableDatabase().delete("files", null, null);
        documents = DOCUMENTS;
        documents.mkdirs();
    }

    /**
     * Writes the text 20 times, so sizes are easy to predict: "quarterly " (10 bytes) gives 200
     * bytes. The file is then registered in the media store, so the select screen and hideNow can
     * find it by path.
     */
    private File putDocument(String name, String mimeType, String text) throws Exception {
        File file = new File(documents, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 20; i++) {
                out.write(text.getBytes("UTF-8"));
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", name);
        // The media store keeps dates in seconds, while lastModified gives milliseconds.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /**
     * Counts with SQL on the helper's database, without going through FileModel.
     */
    private int hiddenRows() {
        Cursor cursor = FilesDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select count(*) from files", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Hides one document the way FilePresenter.addFiles does, and returns its record. */
    private PrivacyFile hideNow(File document, String mimeType) {
        PrivacyFile file = new PrivacyFile();
        Cursor media = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data = ?", new String[]{document.getPath()}, null);
        media.moveToFirst();
        // The record takes the media store's _id for this document, found by its path.
        file.setId(media.getInt(0));
        media.close();
        file.setTitle(document.getName());
        file.setSourcePath(document.getPath());
        file.setDate(document.lastModified());
        file.setSize(document.length());
        file.setMimeType(mimeType);
        file.setPrivatePath(StorageUtils.resolveStoragePath(context,
                PrivacyFileHelper.getPrivateFilePath(), 0));
        // Tests read the table and the private path right after this returns, so addFile is relied
        // on to have finished by then.
        FileModel.getInstance(context).addFile(file);
        return file;
    }

    /**
     * Waits until the adapter holds the expected count and, when rows is positive, at least one
     * child is laid out. For rows 0, Math.min(0,1)-1 is -1, so any child count passes. For rows 11
     * it is 0, so one child is needed.
     */
    private RecyclerView openList(int rows) throws Exception {
        ActivityController<PrivacyFileActivity> controller =
                Robolectric.buildActivity(PrivacyFileActivity.class).setup();
        list = controller.get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > Math.min(rows, 1) - 1);
        return rv;
    }

    /**
     * Idling applies any rebind posted by the previous click. The lookup is by adapter position,
     * so the view returned is the current one.
     */
    private View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Presses OK on the most recent alert, so the caller must have just opened one.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Hides the documents a user picks on the select screen. */
    private void hide(String query, int expectedMatches) throws Exception {
        // Picks the matches, taps add, and waits for the select screen to finish before the caller
        // checks the results.
        final ActivityController<SelectFileActivity> controller = pick(query, expectedMatches);
        controller.get().findViewById(R.id.select_file_add).performClick();
        waitFor(() -> controller.get().isFinishing());
    }

    /** Picks the documents on the select screen that the list's add button opens. */
    private ActivityController<SelectFileActivity> pick(String query, int expectedMatches)
            throws Exception {
        final Activity list = Robolectric.buildActivity(PrivacyFileActivity.class).setup().get();
        list.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        final ActivityController<SelectFileActivity> controller =
                Robolectric.buildActivity(SelectFileActivity.class, intent).setup();
        final RecyclerView rv = (RecyclerView) controller.get().findViewById(R.id.rv_list);
        // Position 0 is not a document, so more than one item means the documents have loaded.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        TextView search = (TextView) controller.get().findViewById(R.id.ed_search_input);
        search.setText(query);
        // Waits for position 0 plus the matches. For example, "report" with 1 match waits for 2
        // items.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + expectedMatches);
        for (int i = 1; i <= expectedMatches; i++) {
            // A click rebinds the rows, so each one is laid out again first.
            rv.measure(0, 0);
            // Forced layout at a fixed phone-sized bound, so findViewHolderForAdapterPosition
            // finds the holder.
            rv.layout(0, 0, 1080, 1920);
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        return controller;
    }

    @Test
    public void hideDocuments_encryptsIntoPrivateFolder_recordsThem_andDropsThemFromMediaStore()
            throws Exception {
        File report = putDocument("report.pdf", "application/pdf", "quarterly ");
        File notes = putDocument("notes.txt", "text/plain", "shopping ");
        // build.log does not match "report", so only report.pdf is selected.
        putDocument("build.log", "text/plain", "log ");

        hide("report", 1);

        assertFalse(report.exists());
        // The unselected document stays where it was.
        assertTrue(notes.exists());
        assertEquals(1, hiddenRows());
        File[] hidden = new File(StorageUtils.getPrivateRootDir()).listFiles();
        // Exactly one file in the private folder, and it is in encrypted form.
        assertEquals(1, hidden.length);
        assertTrue(CryptoUtils.isEncrypted(hidden[0].getPath()));
        // the media store entry is removed on StorIO's own scheduler, after the hiding finishes
        waitFor(() -> {
            try (Cursor media = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    null, "_data = ?", new String[]{report.getPath()}, null)) {
                return media.getCount() == 0;
            }
        });
    }

    @Test
    public void closingTheSelectScreenWhileHiding_stopsTheHidingWithoutACrash() throws Exception {
        File report = putDocument("report.pdf", "application/pdf", "quarterly ");
        // Both names contain "r", so pick selects two documents.
        File summary = putDocument("summary.pdf", "application/pdf", "yearly ");
        // An open transaction holds the first hidden file's record back until the screen is gone.
        ActivityController<SelectFileActivity> controller = pick("r", 2);
        SQLiteDatabase db = FilesDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        controller.get().findViewById(R.id.select_file_add).performClick();
        // At least one source file has gone, so hiding is under way before the screen closes.
        waitFor(() -> !report.exists() || !summary.exists());
        // The select screen is torn down mid-hide. Only after that is the transaction ended,
        // letting the held record through.
        controller.pause().stop().destroy();
        db.endTransaction();

        // A callback that throws on the main thread ends here; on a device it ends the app.
        final Throwable[] crash = new Throwable[1];
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // Records the throwable instead of letting it end the run. The finally block restores the
        // handler, so later tests keep the default.
        main.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            waitFor(() -> hiddenRows() == 1);
            // A short pause lets late callbacks post to the main looper before it is drained.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            main.setUncaughtExceptionHandler(handler);
        }
        // No callback threw on the main thread after the screen was gone.
        assertNull(crash[0]);
        assertEquals(1, hiddenRows());
        // Only one hide completed: one record, and the other document is still in place.
        assertTrue(report.exists() || summary.exists());
    }

    @Test
    public void hidingFilesWhoseIdIsUnset_storesARecordForEach() throws Exception {
        // Both records keep the default id, and each must still get its own row.
        for (String name : new String[]{"report.pdf", "slides.pdf"}) {
            File document = putDocument(name, "application/pdf", "pages ");
            PrivacyFile file = new PrivacyFile();
            file.setTitle(name);
            file.setSourcePath(document.getPath());
            file.setPrivatePath(StorageUtils.resolveStoragePath(context,
                    PrivacyFileHelper.getPrivateFilePath(), 0));
            FileModel.getInstance(context).addFile(file);
        }
        assertEquals(2, hiddenRows());
    }

    @Test
    public void aFailedUpgradeFailsTheOpenInsteadOfLeavingTheOldTable() {
        // The helper is closed first, so its database file can be replaced.
        FilesDatabaseHelper.getInstance(context).close();
        File file = new File(DatabasePathContext.databaseRoot, "files.db");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version 1 table without columns the upgrade copies, so the upgrade step fails.
        old.execSQL("create table files (_id integer primary key autoincrement, source_path text not null,"
                + " title text)"); // without the other copied columns
        old.setVersion(1);
        old.close();
        // Drops the cached singletons, so getInstance builds a new helper that opens the replaced
        // file.
        LockTestSupport.resetSingletons();
        try {
            FilesDatabaseHelper.getInstance(context).getReadableDatabase();
            fail("opened at version 1 with the old table");
        } catch (SQLiteException expected) {
            // the step's error reaches the open
        } finally {
            // The broken file is removed, so later tests create a fresh database.
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    @Test
    public void list_showsHiddenFilesNewestFirst_encryptsLoosePlainCopies_andHasAnEmptyState()
            throws Exception {
        // Before anything is hidden, the empty view must appear.
        Activity empty = Robolectric.buildActivity(PrivacyFileActivity.class).setup().get();
        final View emptyView = empty.findViewById(R.id.empty_view);
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);

        PrivacyFile report = hideNow(putDocument("report.pdf", "application/pdf", "quarterly "),
                "application/pdf");
        // Hidden after the report and expected above it in the list.
        hideNow(putDocument("slides.ppt", "application/vnd.ms-powerpoint", "deck "),
                "application/vnd.ms-powerpoint");
        // A copy left plain by opening or sharing, beside the hidden file.
        File plainCopy = new File(report.getPrivatePath() + ".pdf");
        // decryptFile returns 0 here, leaving a plain copy named after the private file plus
        // ".pdf".
        assertEquals(0, CryptoUtils.decryptFile(report.getPrivatePath(), plainCopy.getPath()));

        RecyclerView rv = openList(2);

        assertEquals("slides.ppt", ((TextView) row(rv, 0).findViewById(R.id.privacy_file_title)).getText());
        assertEquals("report.pdf", ((TextView) row(rv, 1).findViewById(R.id.privacy_file_title)).getText());
        String details = ((TextView) row(rv, 1).findViewById(R.id.privacy_file_details)).getText().toString();
        // 200B is "quarterly " (10 bytes) written 20 times by putDocument.
        assertTrue(details, details.endsWith("  200B"));
        // Opening the list removed the plain copy, while the hidden file stayed encrypted.
        assertFalse(plainCopy.exists());
        assertTrue(CryptoUtils.isEncrypted(report.getPrivatePath()));
    }

    @Test
    public void open_decryptsTheFileForAViewerByItsType_andTellsAFailure() throws Exception {
        PrivacyFile report = hideNow(putDocument("report.pdf", "application/pdf", "quarterly "),
                "application/pdf");
        RecyclerView rv = openList(1);

        row(rv, 0).performClick();
        // The viewer intent is sent only after decryption, so the test polls for it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file the intent points at holds decrypted text, starting with the repeated words.
        assertTrue(read(new File(view.getData().getPath())).startsWith("quarterly quarterly"));

        // From here on, starting an activity that nothing handles fails. The same click must then
        // take the error path and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(rv, 0).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.file_toast_open_file_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFromTheRowBar_andDeleteInSelectionMode() throws Exception {
        File report = putDocument("report.pdf", "application/pdf", "quarterly ");
        PrivacyFile hiddenReport = hideNow(report, "application/pdf");
        PrivacyFile hiddenNotes = hideNow(putDocument("notes.txt", "text/plain", "shopping "),
                "text/plain");
        final RecyclerView rv = openList(2);

        // Row 1 is the report (newest first): open its action bar and restore it.
        row(rv, 1).findViewById(R.id.privacy_file_action_layout).performClick();
        row(rv, 1).findViewById(R.id.select_bottom_restore).performClick();
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // The restored file holds the original text again at its old path.
        assertEquals("quarterly quarterly ", read(report).substring(0, 20));
        // Restoring removes the encrypted copy.
        assertFalse(new File(hiddenReport.getPrivatePath()).exists());

        // Consumed: the lifting finger's click would select the row off again.
        assertTrue(row(rv, 0).performLongClick());
        // The delete button in the list's bottom bar, used in selection mode, not the one in the
        // row bar.
        list.findViewById(R.id.privacy_file_bottom).findViewById(R.id.select_bottom_delete).performClick();
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // Deleting removes both the record and the private file.
        assertEquals(0, hiddenRows());
        assertFalse(new File(hiddenNotes.getPrivatePath()).exists());
    }

    @Test
    public void share_warnsTheFirstTime_andRefusesMoreThanTen_renameRefusesEmptyOrTakenTitles()
            throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven files, one more than the ten a share accepts.
            hideNow(putDocument("doc" + i + ".txt", "text/plain", "text " + i + " "), "text/plain");
        }
        RecyclerView rv = openList(11);

        // The long press enters selection mode, and select all then picks all 11.
        row(rv, 0).performLongClick();
        list.findViewById(R.id.selection_select_all).performClick();
        View shareButton = list.findViewById(R.id.privacy_file_bottom).findViewById(R.id.select_bottom_share);
        shareButton.performClick();
        // The first share shows a tip instead of sharing at once.
        assertEquals(context.getString(R.string.file_dialog_msg_share_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // All 11 go out on this first share, once the tip is confirmed.
        assertEquals(11, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Sharing keeps the selection: the second time the tip is gone and 11 files are refused.
        shareButton.performClick();
        assertEquals(context.getString(R.string.file_dialog_msg_share_max_tip),
                ShadowToast.getTextOfLatestToast());
        list.onBackPressed();

        // Row 0 is doc10.txt: rename it.
        row(rv, 0).findViewById(R.id.privacy_file_action_layout).performClick();
        row(rv, 0).findViewById(R.id.select_bottom_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = (EditText) rename.findViewById(R.id.name_input_edit);
        View ok = rename.findViewById(R.id.btn_ok);
        input.setText("");
        // An empty title keeps OK disabled.
        assertFalse(ok.isEnabled());
        input.setText("doc3");
        // "doc3" plus the kept ".txt" would equal an existing title, so OK stays disabled.
        assertFalse(ok.isEnabled());
        input.setText("minutes");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The extension is kept: "minutes" becomes "minutes.txt".
        assertEquals("minutes.txt",
                ((TextView) row(rv, 0).findViewById(R.id.privacy_file_title)).getText().toString());
        Cursor cursor = FilesDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select source_path from files where title = ?", new String[]{"minutes.txt"});
        assertTrue(cursor.moveToFirst());
        // Renaming also changes the recorded source path, so a restore would write minutes.txt
        // into the documents folder.
        assertEquals(new File(documents, "minutes.txt").getPath(), cursor.getString(0));
        cursor.close();
    }

    @Test
    public void aFileWithoutAnExtension_isListed_renamed_andRestored() throws Exception {
        File readme = putDocument("README", "text/plain", "read me ");
        hideNow(readme, "text/plain");
        final RecyclerView rv = openList(1);

        row(rv, 0).findViewById(R.id.privacy_file_action_layout).performClick();
        row(rv, 0).findViewById(R.id.select_bottom_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = (EditText) rename.findViewById(R.id.name_input_edit);
        // With no dot in the name, the whole name is the editable part.
        assertEquals("README", input.getText().toString());
        input.setText("NOTES");
        rename.findViewById(R.id.btn_ok).performClick();

        row(rv, 0).findViewById(R.id.select_bottom_restore).performClick();
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // Restored under the new name, with no extension added. Its first 16 characters are "read
        // me " twice.
        assertEquals("read me read me ", read(new File(documents, "NOTES")).substring(0, 16));
    }

    @Test
    public void homeTile_countsHiddenFiles_andOpensTheList() throws Exception {
        hideNow(putDocument("report.pdf", "application/pdf", "quarterly "), "application/pdf");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The files tile is the last fixed item of the home list.
        RecyclerView homeList = (RecyclerView) ((HomeActivity) home).getSupportFragmentManager()
                .findFragmentById(com.alsatec.privatesystem.R.id.home_activity_content).getView();
        // Scrolling binds the last item, so its views exist to be found.
        homeList.scrollToPosition(homeList.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        final TextView count = (TextView) home.findViewById(R.id.privacy_file_count);
        // One hidden file, so the tile's count reads "1" once it has loaded.
        waitFor(() -> "1".equals(count.getText().toString()));

        ((View) count.getParent().getParent()).performClick();
        assertEquals(PrivacyFileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
