/*
 * A MediaLoader with nothing behind it: load returns null instead of an Observable, and release
 * does nothing.
 */
package com.alsatec.privatesystem.media.mvp;

import android.content.Context;

import com.alsatec.privatesystem.media.base.MediaLoader;

public class NullMediaLoader implements MediaLoader {
    @Override
    public rx.Observable load(Context context) {
        return null;
    }

    @Override
    public void release() {
        // do nothing
    }
}
