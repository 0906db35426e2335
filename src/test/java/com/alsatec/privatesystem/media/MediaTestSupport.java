/*
 * Static helpers shared by the photo tests. setUp must run first; it gives each test a fresh
 * gallery and fresh singletons. addGalleryPhoto and writeJpeg seed the gallery. hide and
 * runStartedServices run FileProcesseService jobs to their final event. waitFor pumps the main
 * looper while polling a condition. Any action that starts the service must be followed by
 * runStartedServices, because Robolectric only records started services and never runs them by
 * itself.
 */
package com.alsatec.privatesystem.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsatec.privatesystem.R;

import com.alsatec.privatesystem.media.Photo.cache.PhotoBucketLoader;
import com.alsatec.privatesystem.media.Photo.cache.PhotoModel;
import com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The device's gallery for the photo tests (FakeMediaStore's images table and files on the
 * external storage), and a way to run the started FileProcesseService jobs to their end.
 */
public class MediaTestSupport {

    /**
     * The home screen, whose list holds the media tile.
     */
    public static android.app.Activity openHome() {
        // Idling the main looper after setup lets work posted during creation run before the
        // caller reads views.
        android.app.Activity home = Robolectric.buildActivity(com.alsatec.privatesystem.home.HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh gallery and fresh singletons (they would keep the last test's context).
     */
    public static void setUp() throws Exception {
        // The gallery is installed before the singletons are cleared, so nothing rebuilt
        // afterwards sees the old one.
        FakeMediaStore.install();
        // With each static set to null, the next getInstance or getDefault builds a new object on
        // this test's application. Clearing EventBus also drops subscribers left by earlier
        // activities.
        clearStatic(PhotoModel.class, "instance");
        clearStatic(PhotoDbHelper.class, "instance");
        clearStatic(PhotoBucketLoader.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class; a renamed field throws
        // here and fails setUp.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A photo file of 1000 bytes in DCIM/&lt;album&gt;, listed in the gallery (Robolectric's
     * BitmapFactory reads any file as an image).
     */
    public static File addGalleryPhoto(String album, String name, int fill) throws Exception {
        // The mkdirs result is ignored; an existing album folder is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        // Every photo is 1000 bytes of its fill value. The restore test checks that length to show
        // the bytes survive the round trip.
        byte[] data = new byte[1000];
        java.util.Arrays.fill(data, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("title", name);
        values.put("mime_type", "image/jpeg");
        values.put("bucket_display_name", album);
        // Taking bucket_id from the album name's hashCode gives every photo of one album the same
        // id, e.g. both Cats photos.
        values.put("bucket_id", album.hashCode());
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Writes a real JPEG, as a camera leaves it, so native graphics decodes it.
     */
    public static File writeJpeg(File file) throws Exception {
        // The 1000-byte placeholder is overwritten with a 32×32 JPEG at quality 90. The gallery
        // row's _size still reads 1000.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static int galleryCount() {
        // No projection or selection, so this is the count of every image row.
        try (Cursor cursor = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Hides the photos as the picker does: FileProcesseService action_encrypt on file:// uris.
     */
    public static void hide(String album, File... photos) {
        ArrayList<String> uris = new ArrayList<>();
        for (File photo : photos) {
            uris.add("file://" + photo.getAbsolutePath());
        }
        Intent intent = new Intent(app(), FileProcesseService.class);
        intent.setAction("action_encrypt");
        intent.putExtra("process_type", 100);
        // The album text itself is never sent; a non-null album only adds the photo_album extra,
        // and the stored name comes from the gallery bucket.
        if (album != null) {
            intent.putExtra("process_extra", "photo_album");
        }
        intent.putStringArrayListExtra("data_list", uris);
        // startService only queues the intent; the job runs in runStartedServices.
        app().startService(intent);
        runStartedServices();
    }

    /**
     * Runs every FileProcesseService job the app has started, and waits until each has sent its
     * last event.
     */
    public static void runStartedServices() {
        Intent intent;
        // Drains the started-services queue; intents for other services are consumed and dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // The listener is registered before startCommand, so a final event posted during the
            // start is not missed.
            final JobListener listener = new JobListener();
            EventBus.getDefault().register(listener);
            Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, 1);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return listener.done;
                }
            });
            // Unregistering means a later job's wait sees only its own events.
            EventBus.getDefault().unregister(listener);
        }
    }

    public static class JobListener {
        /**
         * volatile because the event can be delivered on a thread other than the polling one.
         */
        volatile boolean done;

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.alsatec.privatesystem.util.ProgressEvent event) {
            // An error also ends the wait, so a failed job fails the test at its asserts rather
            // than by timing out.
            if ("show_complete".equals(event.type) || "show_error".equals(event.type)) {
                done = true;
            }
        }
    }

    public static int hiddenCount() {
        // Counts rows in the private images table, not the gallery.
        try (Cursor cursor = PhotoDbHelper.getInstance(app()).getReadableDatabase()
                .rawQuery("select _id from images", null)) {
            return cursor.getCount();
        }
    }

    public static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 400 rounds of idle, check and 20 ms sleep, about 8 seconds of sleeping. An
            // exception from the condition becomes an AssertionError.
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /**
     * How many of the activity's fragments are of type, e.g. after it was made again.
     */
    public static int fragmentsOf(FragmentActivity activity, Class<?> type) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            count += type.isInstance(fragment) ? 1 : 0;
        }
        return count;
    }

    /**
     * A photo or video page opens with its bars gone (no invisible buttons to hit), and a tap on
     * the shown item brings them back.
     */
    public static void assertBarsGoneUntilATap(android.app.Activity page) {
        // The 400 ms idles let delayed bar changes run before each visibility check. After the
        // tap, only the toolbar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View toolbar = page.findViewById(R.id.photo_page_toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.photo_page_bottom).getVisibility());

        ((ViewPager) page.findViewById(R.id.viewpager_photo_page)).getChildAt(0)
                .findViewById(R.id.image_view_big_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
