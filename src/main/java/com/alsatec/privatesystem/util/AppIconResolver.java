/*
 * Reads the stored disguise id for callers that pick the icon; an id never saved reads as 0, the
 * app's own icon.
 */
package com.alsatec.privatesystem.util;

import android.content.Context;

/**
 * Which disguise the launcher icon wears: the magicId that MagicFragment keeps in the "theme"
 * prefs (0 = the app's own icon, 1..5 = calculator, record, radio, notes, compass).
 */
public class AppIconResolver {

    public static int resolveIconType(Context context) {
        return context.getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("magicId", 0);
    }
}
