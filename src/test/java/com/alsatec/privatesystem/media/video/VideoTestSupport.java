/*
 * Gives each video test a known starting point, plus drivers for the app's flows. Before each
 * test, RxJava's IO scheduler is routed to the calling thread, EventBus's cached default bus is
 * dropped, and FakeMediaStore is installed. addGalleryVideo writes a file, registers it in the
 * MediaStore, and gives the metadata retriever shadow its size, duration and one frame. hide turns
 * such files into PrivacyVideo beans and passes them to VideoImporter. runStartedServices, next,
 * tapVideoTile and idle then move the app forward step by step, so each test reads finished state.
 */
package com.alsatec.privatesystem.media.video;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.FakeMediaStore;
import com.alsatec.privatesystem.media.FileProcesseService;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.presenter.VideoImporter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the video tests share (they extend it): a fresh video store and gallery per test, background work run on
 * the calling thread, and the started FileProcesseService jobs run as the system would.
 */
public abstract class VideoTestSupport {

    @Before
    public void setUp() throws Exception {
        // Every Schedulers.io() call now yields the immediate scheduler, so subscribeOn(io) work
        // finishes before the call that started it returns. tearDown resets the hooks for later
        // tests.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        // EventBus keeps its default bus in a private static field. Setting it to null makes the
        // next getDefault() build a new bus, so subscribers from an earlier test's activities
        // cannot receive this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        FakeMediaStore.install();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** A video file in the device's gallery folder dir, listed in the MediaStore. */
    public static File addGalleryVideo(String dir, String name, String content) throws Exception {
        // dir is relative to external storage. For example, DCIM/Camera and beach.mp4 give
        // <external>/DCIM/Camera/beach.mp4, and missing folders are created.
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        // TITLE is the name up to its last dot, so beach.mp4 gives beach. The name must contain a
        // dot, or substring is given -1 and throws.
        values.put(MediaStore.Video.VideoColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        // SIZE is the byte length of the content, for example 5 for beach.
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        // Every test video has the same 65000 ms duration, which the list shows as 01:05.
        values.put(MediaStore.Video.VideoColumns.DURATION, 65000L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // What the device's decoder would find in it: a 64x48 frame.
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Frame times are in microseconds: 65000 ms × 1000 / 2 = 32,500,000 µs, the midpoint
        // registered next.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // The thumbnail is the frame half way through.
        ShadowMediaMetadataRetriever.addFrame(path, 65000L * 1000 / 2, frame);
        return file;
    }

    /**
     * Hides gallery files as the camera capture does (beans from MediaFileUtils.buildVideoFromUri),
     * into albums named after their folders when album is true.
     */
    public static void hide(boolean album, File... files) {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<PrivacyVideo> videos = new ArrayList<>();
        for (File file : files) {
            // Beans are built by the app's own builder from file URIs, so they carry the fields
            // its capture path sets.
            videos.add(MediaFileUtils.buildVideoFromUri(app, Uri.fromFile(file)));
        }
        VideoImporter importer = new VideoImporter(app, null);
        if (album) {
            importer.hideVideosInAlbums(videos);
        } else {
            importer.hideVideos(videos);
        }
        // hide returns only after the hiding jobs it started have run, so files are moved and rows
        // written before a test goes on.
        runStartedServices();
    }

    /** Runs every FileProcesseService job the app started, in order; returns how many ran. */
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        // The loop drains every recorded service start. Intents for other services are consumed
        // and skipped without running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each job gets a newly built and created service. count, counted from 1, doubles
                // as its start id.
                Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, ++count);
                // Idling after each job lets its main-thread work land before the next job runs.
                idle();
            }
        }
        return count;
    }

    /** Taps a view of the video tile on Home. */
    public static void tapVideoTile(Activity home, int viewId) {
        home.findViewById(R.id.media_video_view).findViewById(viewId).performClick();
        idle();
    }

    /** Builds the activity of the given class that from started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // Intents for other classes are removed from the shadow's record while searching, so later
        // checks no longer see them.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return activity;
            }
        }
        // Reaching the end of the record without a match fails the test.
        throw new AssertionError("not started: " + type.getName());
    }

    public static void idle() {
        // Runs the main-looper tasks that are due, so posted UI work such as adapter updates is
        // done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
