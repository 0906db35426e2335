/*
 * Passes item changes, removals and message taps or dismissals up to the list, with the entry and
 * its position where needed.
 */
package com.alsatec.tools.home.item;

import android.content.Context;

import com.alsatec.tools.home.msg.HomeMsg;

/**
 * What a home item's view reports back to the list that holds it.
 */
public interface HomeItemCallback {
    void onItemChanged(HomeItemWrapper item, int position);

    void onItemRemoved(HomeItemWrapper item, int position);

    void onMsgClick(Context context, HomeMsg homeMsg);

    void onMsgDismiss(Context context, HomeMsg homeMsg);
}
