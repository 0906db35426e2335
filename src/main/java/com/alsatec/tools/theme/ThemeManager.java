/*
 * Resolves theme and lock-screen colours from two integer-array resources and two ints kept in
 * SharedPreferences. A process-wide singleton holds the arrays and is rebuilt whenever a different
 * application context arrives. Every static method goes through getInstance, so they all share it
 * and the cached ThemeColors. Theme indexes are clamped into range when read, while
 * lock-background indexes are used as stored. Background 0 is coloured by a Palette taken from an
 * app icon when one is given.
 */
package com.alsatec.tools.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.theme.ThemeColors;

/**
 * The app's theme and lock-screen background, chosen by number and kept in the "theme"
 * preferences. A theme is a main colour (theme 0 is the default); the other colours are the
 * default theme's.
 */
public class ThemeManager {
    private static final String PREFS_NAME = "theme";
    private static final String KEY_THEME_INDEX = "theme_index";
    private static final String KEY_LOCK_BACKGROUND_INDEX = "lock_background_index";

    /**
     * Shared by all static calls. getInstance replaces it, and clears themeColors, when it sees
     * another application context.
     */
    private static ThemeManager instance;
    /**
     * Cache for getThemeColors(Context); null means it is built on the next call.
     */
    private static ThemeColors themeColors;

    private final Context context;
    private final SharedPreferences prefs;
    private final int[] mainColors;
    private final int[] lockColors;

    private ThemeManager(Context context) {
        this.context = context;
        // Writes use apply, so later reads in this process see them at once while the disk write
        // happens asynchronously.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.mainColors = context.getResources().getIntArray(R.array.theme_main_colors);
        this.lockColors = context.getResources().getIntArray(R.array.lock_background_colors);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        // Only the application context is kept, so the static field never holds an activity.
        Context appContext = context.getApplicationContext();
        // The contexts are compared by reference. A new manager drops the cached ThemeColors,
        // which was built from the old one.
        if (instance == null || instance.context != appContext) {
            instance = new ThemeManager(appContext);
            themeColors = null;
        }
        return instance;
    }

    /**
     * The colours as getters. The same instance comes back until the theme changes, so callers
     * can compare it by reference.
     */
    public static synchronized ThemeColors getThemeColors(Context context) {
        ThemeManager manager = getInstance(context);
        // Rebuilt when there is no cache or its primary colour differs from the current main
        // colour, e.g. after setThemeIndex moves to a theme with another colour.
        if (themeColors == null || themeColors.getPrimaryColor() != manager.getMainColor()) {
            themeColors = new ThemeColors(manager, manager.getThemeIndex());
        }
        return themeColors;
    }

    /**
     * The colours of theme number index (0 is the default theme), e.g. for a theme picker.
     */
    public static ThemeColors getThemeColors(Context context, int index) {
        // Never cached; each call builds a new ThemeColors with index passed as given.
        return new ThemeColors(getInstance(context), index);
    }

    public static int getThemeCount(Context context) {
        // Valid theme indexes run from 0 to this count minus 1.
        return getInstance(context).mainColors.length;
    }

    public static int getThemeIndex(Context context) {
        return getInstance(context).getThemeIndex();
    }

    /**
     * Keeps the chosen theme; from now on every colour that follows the main colour takes its.
     */
    public static void setThemeIndex(Context context, int index) {
        // Stored unchecked; getThemeIndex maps an out-of-range value back to 0 when it is read.
        getInstance(context).prefs.edit().putInt(KEY_THEME_INDEX, index).apply();
    }

    /**
     * Number of lock-screen backgrounds: 0 is coloured after the locked app's icon, the others
     * are plain colours.
     */
    public static int getLockBackgroundCount(Context context) {
        return getInstance(context).lockColors.length;
    }

    public static int getLockBackgroundIndex(Context context) {
        // Defaults to 0, the icon-coloured background, when nothing has been stored.
        return getInstance(context).prefs.getInt(KEY_LOCK_BACKGROUND_INDEX, 0);
    }

    public static void setLockBackgroundIndex(Context context, int index) {
        getInstance(context).prefs.edit().putInt(KEY_LOCK_BACKGROUND_INDEX, index).apply();
    }

    /**
     * Paints lock background number index on the view (background 0 shows the theme's main
     * colour, as no app icon is given).
     */
    public static void applyLockBackground(View view, int index) {
        ThemeManager manager = getInstance(view.getContext());
        // Index 0 never reads lockColors. Any other index reads lockColors directly, so it must
        // lie between 1 and getLockBackgroundCount() - 1.
        view.setBackgroundColor(index == 0 ? manager.getMainColor() : manager.lockColors[index]);
    }

    /**
     * Paints a lock screen with the kept lock background. Background 0 takes the locked app's
     * icon's dark vibrant colour, else its dark muted one, else the theme's main colour.
     */
    public static void applyBackground(Context context, View view, Drawable icon) {
        int index = getLockBackgroundIndex(context);
        // A missing icon takes the same path as a fixed background, which for index 0 paints the
        // main colour.
        if (index != 0 || icon == null) {
            applyLockBackground(view, index);
            return;
        }
        // generate() runs synchronously on the calling thread.
        Palette palette = Palette.from(toBitmap(icon)).generate();
        // Each Palette getter returns its argument when it found no such swatch, so the fallbacks
        // nest: dark vibrant, then dark muted, then the main colour.
        view.setBackgroundColor(palette.getDarkVibrantColor(
                palette.getDarkMutedColor(getInstance(context).getMainColor())));
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable is used as is. One with a null bitmap is drawn like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size report -1, and createBitmap rejects sizes below 1. Clamping
        // gives at least a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set first, so the drawable fills the whole bitmap when drawn.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private int getThemeIndex() {
        int index = prefs.getInt(KEY_THEME_INDEX, 0);
        // E.g. with 5 main colours, a stored 7 or -1 gives 0, while 3 stays 3.
        return index >= 0 && index < mainColors.length ? index : 0;
    }

    public int getMainColor() {
        return mainColors[getThemeIndex()];
    }

    public ThemeColor getThemeColor(ColorType type) {
        return getThemeColor(type, getThemeIndex());
    }

    /**
     * The colour of a type in theme number themeIndex.
     */
    public ThemeColor getThemeColor(ColorType type, int themeIndex) {
        // Only slots flagged followsMainColor depend on themeIndex; all others resolve the same
        // resource in every theme.
        int color = type.followsMainColor ? mainColors[themeIndex]
                : ContextCompat.getColor(context, type.defaultColorRes);
        return new ThemeColor(type, color);
    }

    /**
     * True when the colour was never read (null) or the theme now gives its type another colour.
     */
    public boolean isColorChanged(ThemeColor themeColor) {
        // The null check runs first, so getType is never called on null. The colour is compared
        // with the current theme's colour.
        return themeColor == null || !themeColor.equals(getThemeColor(themeColor.getType()));
    }
}
