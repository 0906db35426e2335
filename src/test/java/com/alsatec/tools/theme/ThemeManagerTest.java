/*
 * Robolectric tests of ThemeManager against the app's colour arrays. The first test checks that
 * the default theme uses theme_main_colors[0], then switches to index 2. It then checks which
 * ThemeColor handles report a change: colours that follow the main colour take mains[2], while the
 * item title keeps its colour. It also checks that getThemeColors returns one cached object until
 * the theme changes. The second test keeps lock background 3 and checks that applyBackground
 * paints a view with lock_background_colors[3] instead of the drawable it was handed.
 */
package com.alsatec.tools.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alsatec.privatesystem.theme.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void chosenThemeIsKeptAndRepaintsWhatFollowsTheMainColour() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager manager = ThemeManager.getInstance(context);
        int[] mains = context.getResources().getIntArray(com.alsatec.privatesystem.R.array.theme_main_colors);
        ThemeColor toolbar = manager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        ThemeColor title = manager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        ThemeColors colors = ThemeManager.getThemeColors(context);
        assertEquals(mains[0], toolbar.getColor());
        assertFalse(manager.isColorChanged(toolbar));
        // A null handle counts as changed, so a caller that holds no colour yet is told to
        // repaint.
        assertTrue(manager.isColorChanged(null));
        assertSame(colors, ThemeManager.getThemeColors(context));

        ThemeManager.setThemeIndex(context, 2);

        assertEquals(2, ThemeManager.getThemeIndex(context));
        // The toolbar handle was read before the switch, so it now differs from the current
        // colour. The title handle does not follow the main colour and stays unchanged.
        assertTrue(manager.isColorChanged(toolbar));
        assertFalse(manager.isColorChanged(title));
        assertEquals(mains[2], manager.getThemeColor(ColorType.WIDGET_COLOR).getColor());
        ThemeColors repainted = ThemeManager.getThemeColors(context);
        // A new ThemeColors object after setThemeIndex shows the cached one is dropped when the
        // index changes.
        assertNotSame(colors, repainted);
        assertEquals(mains[2], repainted.getPrimaryColor());
        assertEquals(title.getColor(), repainted.getTextColor());
    }

    @Test
    public void lockScreenTakesTheKeptBackground() {
        Context context = RuntimeEnvironment.getApplication();
        int[] locks = context.getResources().getIntArray(com.alsatec.privatesystem.R.array.lock_background_colors);
        View view = new View(context);
        ThemeManager.setLockBackgroundIndex(context, 3);
        // The yellow drawable passed in loses to the kept lock background, which is what the
        // assert below checks.
        ThemeManager.applyBackground(context, view, new ColorDrawable(0xFFFFFF00));
        assertEquals(locks[3], ((ColorDrawable) view.getBackground()).getColor());
    }
}
