package com.alsatec.tools_privacyspacy.collect;

/**
 * Where base info is collected: in the foreground screen (ON_RECEPTION) or by a background
 * service (ON_BACK). The app collects in the foreground.
 */
public class CollectStrategy {

    public static final int ON_RECEPTION = 1;
    public static final int ON_BACK = 2;

    public static int getMode() {
        return ON_RECEPTION;
    }
}
