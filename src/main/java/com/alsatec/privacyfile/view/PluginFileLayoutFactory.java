/*
 * Supplies the home screen with a new document item inflated from plugin_file_layout without
 * attaching it to the parent; the cast throws ClassCastException if that layout's root is not a
 * PluginFileLayout.
 */
package com.alsatec.privacyfile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.plugin_file.R;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class PluginFileLayoutFactory implements HomeItemFactory {
    @Override
    public View createView(Context context, ViewGroup parent) {
        return inflateLayout(context, parent);
    }

    public HomeItemLayout inflateLayout(Context context, ViewGroup parent) {
        return (PluginFileLayout) LayoutInflater.from(context).inflate(R.layout.plugin_file_layout, parent, false);
    }
}
