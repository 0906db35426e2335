/*
 * Each implementation builds its own kind of item view; the returned view is not yet attached to
 * parent.
 */
package com.alsatec.tools.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of one kind of home-screen item. The parent only gives the layout params; the
 * caller adds the view.
 */
public interface HomeItemFactory {
    View createView(Context context, ViewGroup parent);
}
