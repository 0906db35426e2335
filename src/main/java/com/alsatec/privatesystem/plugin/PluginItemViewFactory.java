/*
 * Supplies the home-screen view for the plugin entry by inflating homeitem_plugin_layout without
 * attaching it to the parent; createView just forwards to createItemLayout.
 */
package com.alsatec.privatesystem.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.plugin.ui.PluginItemLayout;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class PluginItemViewFactory implements HomeItemFactory {

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createItemLayout(context, parent);
    }

    public HomeItemLayout createItemLayout(Context context, ViewGroup parent) {
        // The cast requires the layout's root to be a PluginItemLayout; any other root throws
        // ClassCastException.
        return (PluginItemLayout)LayoutInflater.from(context).inflate(
                R.layout.homeitem_plugin_layout, parent, false);
    }
}
