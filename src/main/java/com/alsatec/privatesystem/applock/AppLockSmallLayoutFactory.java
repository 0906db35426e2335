/*
 * Inflates the compact app-lock card for the home screen; the layout resource's root must be an
 * AppLockSmallLayout or the cast fails. The view is not attached to root, which only provides
 * layout parameters.
 */
package com.alsatec.privatesystem.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class AppLockSmallLayoutFactory implements HomeItemFactory {
    @Override
    public View createView(Context context, ViewGroup root) {
        return createLayout(context, root);
    }

    public HomeItemLayout createLayout(Context context, ViewGroup root) {
        AppLockSmallLayout layout = (AppLockSmallLayout) LayoutInflater.from(context).inflate(R.layout.homeitem_applock_small_layout, root, false);
        return layout;
    }
}
