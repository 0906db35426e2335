package com.alsatec.privacyfile.callback;

import android.view.View;

/**
 * Reports a tap (onItemSelected) or a long press (onItemLongClicked) on the item view at the given
 * position.
 */
public interface OnItemSelectListener {
    void onItemSelected(View view, int position);

    void onItemLongClicked(View view, int position);
}
