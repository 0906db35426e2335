/*
 * Starts Home with one installed plugin and one stored plugin value, waits until both plugin rows
 * are in Home's list, then checks the installed plugin's row texts and click routing and the
 * manager row's red tip. setUp sends RxJava IO work to run at once on the calling thread and
 * computation work onto a TestScheduler that only moves when settle advances it, so delayed work
 * in Home runs only inside settle. item and text read the list's attached children and the holder
 * tag, so they need a settled, bound list. tearDown removes the hooks so later tests get normal
 * schedulers.
 */
package com.alsatec.privatesystem.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.plugin.PluginManagerActivity;
import com.alsatec.privatesystem.plugin.PluginManagerActivityTest;
import com.alsatec.tools.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import stubserver.StubServerRule;

/**
 * Plugin items on Home: an installed plugin's item built from its JSON, and the plugin manager item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PluginItemLayoutTest {
    /**
     * One stub server, started once and shared by every test of the class.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    /**
     * Virtual clock behind the computation scheduler: its time passes only through advanceTimeBy
     * in settle.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // IO work runs synchronously, so a load has finished by the time the call that started it
        // returns.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        StorageUtils.init();
    }

    @After
    public void tearDown() throws Exception {
        // Without this reset the hooks stay installed in the same JVM, and later tests would see
        // computation work that runs only when someone advances this clock.
        RxJavaHooks.reset();
    }

    /**
     * Alternates the main looper and the virtual clock three times, 100 ms of looper time then 300
     * ms of clock time per round (300 ms and 900 ms in all), so work one side posts for the other
     * is picked up; the last idle runs what the final clock step posted.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The plugin manager item (it holds the red tip) or the installed plugin's item, null while not shown. */
    private static PluginItemLayout item(HomeActivity home, boolean manager) {
        // Takes the home content container's first child to be the list; a different layout there
        // makes this cast fail.
        RecyclerView list = (RecyclerView) ((ViewGroup) home.findViewById(R.id.home_activity_content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only the manager row contains the red tip view, so manager=true returns the row that
            // has it and false the first row without it; only attached children are seen, so a row
            // off screen counts as not shown.
            if (child instanceof PluginItemLayout
                    && (child.findViewById(R.id.plgin_item_red_tip) != null) == manager) {
                return (PluginItemLayout) child;
            }
        }
        return null;
    }

    private static String text(View root, String id) {
        // The holder sits in the tag of the row's first child, not of the row itself.
        PluginItemViewHolder holder = (PluginItemViewHolder) ((ViewGroup) root).getChildAt(0).getTag();
        switch (id) {
            case "text0": return holder.titleView0.getText().toString();
            case "subText0": return holder.subtitleView0.getText().toString();
            // Any other id, "action1" included, reads actionView1, which is cast to TextView.
            default: return ((TextView) holder.actionView1).getText().toString();
        }
    }

    @Test
    public void installedPluginItemIsBuiltFromItsJsonAndTheManagerItemShowsNewPlugins() {
        Context app = RuntimeEnvironment.getApplication();
        PluginManagerActivityTest.installPlugin(PluginManagerActivityTest.CLEANER, "Cleaner app", 3);
        // Written with a synchronous commit before Home is built, so the first bind already finds
        // the value the action1 text is checked against below.
        app.getSharedPreferences("plugin_data", Context.MODE_PRIVATE).edit().putString("cleaner_freed", "120 MB").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // settle runs before each check, so both the looper and the virtual clock move between
        // polls.
        MediaTestSupport.waitFor(() -> {
            settle();
            return item(home, false) != null && item(home, true) != null;
        });

        PluginItemLayout cleaner = item(home, false);
        assertEquals("Cleaner app", text(cleaner, "text0"));
        assertEquals("Frees space", text(cleaner, "subText0"));
        assertEquals("120 MB", text(cleaner, "action1"));
        // action0 is action.intent.CLEAN, which the plugin does not answer: DEFAULT opens it
        PluginItemViewHolder holder = (PluginItemViewHolder) cleaner.getChildAt(0).getTag();
        holder.actionView0.performClick();
        // getNextStartedActivity hands back started intents in order and removes them, so this is
        // the one the click started.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("action.intent.DEFAULT", open.getAction());
        assertEquals(PluginManagerActivityTest.CLEANER, open.getPackage());

        // Weather is not installed and new: the manager item shows its red tip, a tap clears it
        PluginItemLayout manager = item(home, true);
        View redTip = manager.findViewById(R.id.plgin_item_red_tip);
        assertEquals(View.VISIBLE, redTip.getVisibility());
        manager.performClick();
        // Runs what the click posted on the main looper before the started intent and the tip are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent managerIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(PluginManagerActivity.class.getName(), managerIntent.getComponent().getClassName());
        // The row is looked up again rather than reusing manager, since the list may have rebound
        // it after the click.
        assertEquals(View.GONE, item(home, true).findViewById(R.id.plgin_item_red_tip).getVisibility());
    }
}
