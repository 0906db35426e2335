/*
 * Makes ProgressDialog start in spinner style, so callers only construct it and then show and
 * dismiss it as usual.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while something loads, without a known length.
 */
public class LoadingIndicator extends ProgressDialog {

    public LoadingIndicator(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
    }
}
