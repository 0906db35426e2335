/*
 * Creates the app-lock home card by inflating its layout resource, whose root must be an
 * AppLockLayout for the cast to succeed. Because attachToRoot is false, root only supplies layout
 * parameters. createView delegates to createLayout.
 */
package com.alsatec.privatesystem.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

/**
 * {@link com.alsatec.privatesystem.applock.AppLockLayout} factory.
 */
public class AppLockLayoutFactory implements HomeItemFactory {
    @Override
    public View createView(Context context, ViewGroup root) {
        return createLayout(context, root);
    }

    public HomeItemLayout createLayout(Context context, ViewGroup root) {
        AppLockLayout layout = (AppLockLayout) LayoutInflater.from(context).inflate(R.layout.homeitem_applock_layout, root, false);
        return layout;
    }
}
