/*
 * Robolectric tests that drive the two theme pickers through their lists and then check another
 * screen. The first test opens ThemeActivity and clicks the third theme. It then expects
 * ThemeManager to keep index 2 and a newly built HomeActivity to paint its toolbar in that theme's
 * primary colour. The second test reaches LockThemeActivity through the unlock screen's lockTheme
 * button and clicks the second background. It then checks the kept index, the broadcast that
 * follows the change, and the colour shown on the unlock layout. Both tests use showList, which
 * must lay the list out before any row can be clicked.
 */
package com.alsatec.privatesystem.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.home.HomeActivityTest;
import com.alsatec.tools.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * RecyclerView creates no rows until it is measured and laid out, and Robolectric gives it no
     * size of its own. The list is therefore forced into a 1080 by 1920 frame. Without this,
     * findViewHolderForAdapterPosition would return null and the clicks below would fail.
     */
    private static RecyclerView showList(ActivityController<? extends ThemeActivity> controller) {
        ThemeActivity activity = controller.setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.theme_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void chosenThemeIsKeptAndScreensTakeItsColours() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("fragment_id", 0);
        RecyclerView list = showList(Robolectric.buildActivity(ThemeActivity.class, intent));
        int count = ThemeManager.getThemeCount(list.getContext());
        assertTrue(count > 1);
        assertEquals(count, list.getAdapter().getItemCount());
        int before = ThemeManager.getThemeColors(list.getContext()).getPrimaryColor();

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The click's effects may be posted to the main looper, so the looper is drained before
        // the kept index and colours are read.
        ShadowLooper.idleMainLooper();

        assertEquals(2, ThemeManager.getThemeIndex(list.getContext()));
        int after = ThemeManager.getThemeColors(list.getContext()).getPrimaryColor();
        assertNotEquals(before, after);
        // Comparing with the colours read for index 2 directly ties the current colours to the
        // stored index, not just to some different value.
        assertEquals(ThemeManager.getThemeColors(list.getContext(), 2).getPrimaryColor(), after);
        // HomeActivity is built only after the choice, so its toolbar shows the colour it reads
        // when it is created.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View toolbar = home.findViewById(R.id.toolbar);
        assertEquals(after, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void chosenLockBackgroundIsKeptAndTheUnlockScreenAppliesIt() throws Exception {
        Activity unlock = HomeActivityTest.unlockScreen();
        unlock.findViewById(R.id.lockTheme).performClick();
        // The intent the unlock screen started is reused, so the picker receives exactly the
        // extras that button sends.
        Intent lockTheme = shadowOf(unlock).getNextStartedActivity();
        RecyclerView list = showList(Robolectric.buildActivity(LockThemeActivity.class, lockTheme));
        assertEquals(ThemeManager.getLockBackgroundCount(list.getContext()), list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(1, ThemeManager.getLockBackgroundIndex(list.getContext()));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must carry the lock-theme action. The looper is drained only after
        // this check, so anything posted in response runs before the unlock layout is inspected.
        assertEquals("android.intent.action.LOCK_THEME_CHANGED", sent.get(sent.size() - 1).getAction());
        ShadowLooper.idleMainLooper();
        // A throwaway view given background 1 by ThemeManager supplies the expected colour, so the
        // test does not hard-code it.
        View probe = new View(unlock);
        ThemeManager.applyLockBackground(probe, 1);
        assertEquals(((ColorDrawable) probe.getBackground()).getColor(),
                ((ColorDrawable) unlock.findViewById(R.id.unlock_layout).getBackground()).getColor());
    }
}
