/*
 * A horizontal progress dialog counted in items. setTotal sets the maximum and restarts at 0,
 * refresh adds one, and setCompleted jumps to the maximum.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog over a job of a known number of items: a bar from 0 to the total, one step
 * per item done, with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int total) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        // Progress starts at 0 of total.
        setMax(total);
    }

    /**
     * Starts a new job on this dialog: the bar goes back to 0 of total.
     */
    public void setTotal(int total) {
        setMax(total);
        setProgress(0);
    }

    /**
     * One more item is done.
     */
    public void refresh() {
        // The bar never goes past its maximum, e.g. a 4th refresh with total 3 still shows 3.
        incrementProgressBy(1);
    }

    /**
     * When completed, the bar shows the whole total.
     */
    public void setCompleted(boolean completed) {
        // setCompleted(false) changes nothing, so the bar keeps its current progress.
        if (completed) {
            setProgress(getMax());
        }
    }
}
