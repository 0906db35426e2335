/*
 * Returns a fixed collection-mode constant for callers to compare with ON_FOREGROUND or
 * ON_BACKGROUND.
 */
package com.alsatec.tools_privacyspacy.collect;

/**
 * Where base info is collected: in the foreground screen (ON_FOREGROUND) or by a background
 * service (ON_BACKGROUND). The app collects in the foreground.
 */
public class CollectStrategy {

    public static final int ON_FOREGROUND = 1;
    public static final int ON_BACKGROUND = 2;

    public static int getMode() {
        // Always ON_FOREGROUND.
        return ON_FOREGROUND;
    }
}
