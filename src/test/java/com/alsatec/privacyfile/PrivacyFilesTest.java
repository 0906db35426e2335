package com.alsatec.privacyfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.database.FilesDatabaseHelper;
import com.alsatec.privacyfile.mvp.FileModel;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFilesTest {

    private static final File SDCARD = new File(newDir("device"), "sdcard");
    private static final File DOCUMENTS = new File(newDir("card"), "Documents");

    private Context context;
    private File documents;

    private static File newDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix).toFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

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
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        deleteTree(DOCUMENTS);
        deleteTree(new File(StorageUtils.getPrivateRootDir()));
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        FileModel.getInstance(context).release();
        FilesDatabaseHelper.getInstance(context).getWritableDatabase().delete("files", null, null);
        documents = DOCUMENTS;
        documents.mkdirs();
    }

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
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private int hiddenRows() {
        Cursor cursor = FilesDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select count(*) from files", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Hides the documents a user picks on the select screen that the list's add button opens. */
    private void hide(String query, int expectedMatches) throws Exception {
        final Activity list = Robolectric.buildActivity(PrivacyFileActivity.class).setup().get();
        list.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        final ActivityController<SelectFileActivity> controller =
                Robolectric.buildActivity(SelectFileActivity.class, intent).setup();
        final RecyclerView rv = (RecyclerView) controller.get().findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        TextView search = (TextView) controller.get().findViewById(R.id.ed_search_input);
        search.setText(query);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + expectedMatches);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int i = 1; i <= expectedMatches; i++) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        controller.get().findViewById(R.id.select_file_add).performClick();
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void hideDocuments_encryptsIntoPrivateFolder_recordsThem_andDropsThemFromMediaStore()
            throws Exception {
        File report = putDocument("report.pdf", "application/pdf", "quarterly ");
        File notes = putDocument("notes.txt", "text/plain", "shopping ");
        putDocument("build.log", "text/plain", "log ");

        hide("report", 1);

        assertFalse(report.exists());
        assertTrue(notes.exists());
        assertEquals(1, hiddenRows());
        File[] hidden = new File(StorageUtils.getPrivateRootDir()).listFiles();
        assertEquals(1, hidden.length);
        assertTrue(CryptoUtils.isEncrypted(hidden[0].getPath()));
        Cursor media = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{report.getPath()}, null);
        assertEquals(0, media.getCount());
        media.close();
    }
}
