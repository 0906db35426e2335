/*
 * A base fragment for album-set screens. It inflates a layout with a list, an empty-state label
 * and an add button, and forwards add-button clicks to the subclass's onAddClicked. onCreateView
 * calls initViews before applyTheme because applyTheme reads the view fields that initViews sets.
 * A subclass that overrides initViews has to call super so those fields are filled.
 */
package com.alsatec.privatesystem.media;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.view.GridSpacingItemDecoration;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

public abstract class PrivMediaAlbumSetFragment extends Fragment
        implements View.OnClickListener {

    protected View rootView;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected FloatingActionButton addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_priv_media_album_set, container, false);
        initViews(view);
        applyTheme();
        return view;
    }

    protected void initViews(View rootView) {
        this.rootView = rootView;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        // The spacing decoration is added each time initViews runs; each call gets a freshly
        // inflated view, so decorations do not pile up on one list.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10));

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; clicks from other views registered with this listener do
        // nothing.
        switch (v.getId()) {
            case R.id.fab_add:
                onAddClicked();
                break;
        }
    }

    protected abstract void onAddClicked();

    protected void applyTheme() {
        ThemeColors colors = ThemeManager.getThemeColors(getActivity());

        rootView.setBackgroundColor(colors.getBackgroundColor());
        recyclerView.setBackgroundColor(colors.getBackgroundColor());
        // The button's tint is set from the accent color rather than the background color used for
        // the root and the list.
        addButton.setBackgroundTintList(ColorStateList.valueOf(colors.getAccentColor()));

        emptyView.setTextColor(colors.getTextColor());
        // getCompoundDrawablesRelative returns start, top, end and bottom drawables, so index 1 is
        // the icon above the empty text; it is null when none is set, hence the check.
        Drawable imageDrawable = emptyView.getCompoundDrawablesRelative()[1];
        if (imageDrawable != null) {
            imageDrawable.setColorFilter(colors.getIconColor(), PorterDuff.Mode.SRC_IN);
        }

    }
}
