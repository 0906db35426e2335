/*
 * Builds the notes home tile by inflating its layout without attaching it to the parent.
 */
package com.alsatec.plugin.notes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.plugin.notes.R;
import com.alsatec.tools.home.HomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class PluginNotesViewFactory implements HomeItemFactory {

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createLayout(context, parent);
    }

    public HomeItemLayout createLayout(Context context, ViewGroup parent) {
        // The root of plugin_note_layout must be a PluginNotesLayout, or this cast throws
        // ClassCastException. Passing parent with false gives the view the parent's layout params
        // but does not add it.
        return (PluginNotesLayout) LayoutInflater.from(context).inflate(R.layout
                .plugin_note_layout, parent, false);
    }
}
