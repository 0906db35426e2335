/*
 * Yields a raw RxJava Observable for a Context; MediaPresenter maps its items as Cursors.
 */
package com.alsatec.privatesystem.media.base;

import android.content.Context;

public interface MediaLoader {
    rx.Observable load(Context context);
    void release();
}
