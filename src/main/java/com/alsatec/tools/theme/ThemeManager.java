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
 * The app's theme: a main colour kept in the "theme" preferences (the default theme's main colour
 * until one is chosen) and the colours of the default theme for everything else.
 */
public class ThemeManager {
    private static final String PREFS_NAME = "theme";
    private static final String KEY_MAIN_COLOR = "main_color";

    private static ThemeManager instance;
    private static ThemeColors themeColors;

    private final Context context;
    private final SharedPreferences prefs;

    private ThemeManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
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
        if (themeColors == null || themeColors.getPrimaryColor() != manager.getMainColor()) {
            themeColors = new ThemeColors(manager);
        }
        return themeColors;
    }

    /**
     * Colours a lock screen's background after the locked app's icon: its dark vibrant colour,
     * else its dark muted one, else the theme's main colour.
     */
    public static void applyBackground(Context context, View view, Drawable icon) {
        int color = getInstance(context).getMainColor();
        if (icon != null) {
            Palette palette = Palette.from(toBitmap(icon)).generate();
            color = palette.getDarkVibrantColor(palette.getDarkMutedColor(color));
        }
        view.setBackgroundColor(color);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public int getMainColor() {
        return prefs.getInt(KEY_MAIN_COLOR, ContextCompat.getColor(context, R.color.theme_main_color));
    }

    /**
     * Chooses the theme's main colour; the toolbar, widget, edge-effect and plugin-icon colours
     * follow it.
     */
    public void setMainColor(int color) {
        prefs.edit().putInt(KEY_MAIN_COLOR, color).apply();
    }

    public ThemeColor getThemeColor(ColorType type) {
        int color = type.followsMainColor ? getMainColor()
                : ContextCompat.getColor(context, type.defaultColorRes);
        return new ThemeColor(type, color);
    }

    /**
     * True when the colour was never read (null) or the theme now gives its type another colour.
     */
    public boolean isColorChanged(ThemeColor themeColor) {
        return themeColor == null || !themeColor.equals(getThemeColor(themeColor.getType()));
    }
}
