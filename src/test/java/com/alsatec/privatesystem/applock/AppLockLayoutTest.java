/*
 * Checks the app-lock home cards over nine installed, locked launcher apps. The large card's pager
 * splits them eight to a page with an add tile after the last app. A tap on the add tile opens
 * AppLockActivity for a result, and a tap on an app starts AppLockBootService, launches the app
 * and finishes the host. Two smaller tests cover the grid's item decoration and the view removal
 * in ViewPagerAdapter.
 */
package com.alsatec.privatesystem.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.ui.AppLockActivity;
import com.alsatec.privatesystem.applock.ui.AppLockGridView;
import com.alsatec.privatesystem.applock.ui.ViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.alsatec.privatesystem.applock.LockTestSupport.idle;
import static com.alsatec.privatesystem.applock.LockTestSupport.installLauncherApp;
import static com.alsatec.privatesystem.applock.LockTestSupport.lockApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home cards of the app lock, made by their home-item factories, over 9 locked apps. */
@RunWith(RobolectricTestRunner.class)
public class AppLockLayoutTest {

    /**
     * Each app gets a launcher activity and a LockProvider row with state 1 and priority 0, so the
     * cards see nine locked apps.
     */
    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 9; i++) {
            installLauncherApp("com.example.app" + i, "App " + i);
            lockApp("com.example.app" + i, 1, 0);
        }
    }

    @Test
    public void lockedAppsEightToAPageWithAddTileAndLaunchThroughTheGracePass() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        // The factory builds the card against a plain host activity; the card is added to the root
        // and filled by updateLayoutUI, then the looper is idled so posted work runs before the
        // checks.
        AppLockLayout card = (AppLockLayout) new AppLockLayoutFactory().createView(host, root);
        root.addView(card);
        card.updateLayoutUI();
        idle();

        ViewPager pager = (ViewPager) card.findViewById(R.id.lockapp_pager);
        // Nine apps plus the add tile make ten items; at eight per page that is two pages, so the
        // page indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.indicator).getVisibility());
        pager.setCurrentItem(1);
        idle();
        AppLockGridView first = (AppLockGridView) pager.getChildAt(0);
        AppLockGridView last = (AppLockGridView) pager.getChildAt(1);
        // The first page is full with apps 0 to 7, and the second holds what is left.
        assertEquals(8, first.getAdapter().getItemCount());
        assertEquals(2, last.getAdapter().getItemCount()); // app 8 and the add tile

        last.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AppLockActivity.class.getName(), add.getComponent().getClassName());

        // Tapping app 8 must do three things: start the boot service with start_type
        // privacysystem, start the app's launcher activity, and leave the host finishing.
        last.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pass = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppLockBootService.class.getName(), pass.getComponent().getClassName());
        assertEquals("privacysystem", pass.getStringExtra("start_type"));
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals("com.example.app8", launch.getComponent().getPackageName());
        assertTrue(host.isFinishing());

        AppLockSmallLayout small = (AppLockSmallLayout) new AppLockSmallLayoutFactory().createView(host, root);
        // The small card shows the number of locked apps as text.
        assertEquals("9", ((TextView) small.findViewById(R.id.app_lock_count)).getText().toString());
    }

    @Test
    public void aGridShownAgainKeepsOneSpacing() {
        AppLockGridView grid = new AppLockGridView(Robolectric.buildActivity(Activity.class).setup().get());
        grid.setPageIndex(0);
        grid.setPageIndex(0); // as when the page is refreshed
        // Calling setPageIndex a second time must not add a second spacing decoration.
        assertEquals(1, grid.getItemDecorationCount());
    }

    @Test
    public void thePagerAdapterKeepsPagesGivenInItsFirstListAndRemovesTheViewItShowed() {
        Application app = RuntimeEnvironment.getApplication();
        List<View> pages = new ArrayList<>();
        pages.add(new View(app));
        ViewPagerAdapter adapter = new ViewPagerAdapter(app, pages);
        FrameLayout container = new FrameLayout(app);
        Object shown = adapter.instantiateItem(container, 0);
        // The list element is swapped after the page was shown and then handed back through
        // setPages; destroyItem must still remove the view that instantiateItem returned, leaving
        // the container empty.
        pages.set(0, new View(app));
        adapter.setPages(pages);
        assertEquals(1, adapter.getCount());
        adapter.destroyItem(container, 0, shown);
        assertEquals(0, container.getChildCount());
    }
}
