package com.alsatec.privacyfile.callback;

import android.view.View;

/**
 * Reports selection changes for the item view at the given position.
 */
public interface OnItemSelectListener {
    void onItemSelected(View view, int position);

    void onItemDeselected(View view, int position);
}
