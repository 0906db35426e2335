/*
 * Passes the given over-scroll mode straight to the list.
 */
package com.alsatec.tools_privacyspacy.recycler.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Sets up a list's over-scroll behaviour.
 */
public class RecyclerViewHelper {

    /**
     * @param overScrollMode one of View.OVER_SCROLL_ALWAYS (0), OVER_SCROLL_IF_CONTENT_SCROLLS,
     *                       OVER_SCROLL_NEVER
     */
    public static void configure(RecyclerView recyclerView, int overScrollMode) {
        // The mode is not checked; any value is forwarded as given.
        recyclerView.setOverScrollMode(overScrollMode);
    }
}
