/*
 * Resolves the app's single launcher entry, starts the activity it points to with the intent a
 * launcher would send, and saves a PNG of each screen reached. It saves the first screen and, when
 * a splash start button is present, the screen after tapping it. StubServerRule runs around the
 * whole class. shot idles the main looper before drawing, so posted work has shown.
 */
package com.alsatec.privatesystem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user makes it: the manifest's launcher entry (the enabled alias) is resolved and
 * started with the real resources and the backend stand-in running, and each screen it shows is
 * saved under target/screens/.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * As a class rule, StubServerRule is set up once before the test and ended after it, not per
     * method.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity must answer MAIN/LAUNCHER for this package; none or more than one
        // fails here.
        assertEquals(1, entries.size());
        ActivityInfo entry = entries.get(0).activityInfo;
        System.out.println("LAUNCHER " + entry.name + " -> " + entry.targetActivity);
        // The intent keeps the entry's own name, possibly an alias, as its component, while the
        // class built below is the alias's target.
        launcher.setClassName(app, entry.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An activity-alias has targetActivity set; a plain activity leaves it null, so its own
        // name is the class to build.
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(
                entry.targetActivity != null ? entry.targetActivity : entry.name);
        Activity activity = Robolectric.buildActivity(target, launcher).setup().get();
        shot(activity, "01-start");
        // the first-run splash: its start button leads on to creating the password
        View start = activity.findViewById(R.id.splash_start);
        if (start != null) {
            start.performClick();
            shot(activity, "02-after-start");
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The w360dp-h640dp-xhdpi qualifiers give a 720x1280 px screen (360x640 dp times xhdpi's
        // factor of 2); a decor view with width or height 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN target/screens/" + name + ".png " + root.getWidth() + "x" + root.getHeight());
    }
}
