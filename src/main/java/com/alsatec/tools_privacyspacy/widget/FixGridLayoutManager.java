/*
 * A grid layout manager whose layout pass catches IndexOutOfBoundsException and logs it instead of
 * letting it crash the app.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives the RecyclerView's "Inconsistency detected" error, which a
 * list changed in the background while it is laid out can raise.
 */
public class FixGridLayoutManager extends GridLayoutManager {

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("FixGridLayoutManager", "onLayoutChildren: " + e);
        }
    }
}
