/*
 * Shows the notes tile on the home screen. Its icon, title and add button are inflated into the
 * tile, colored from the theme manager and sent to one click handler. Every click is logged before
 * the notes activity starts, with a start type extra that tells the tile body from the add button.
 */
package com.alsatec.plugin.notes.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.plugin.notes.NotesMainActivity;
import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.utils.AnalyticsUtils;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;

public class PluginNotesLayout extends HomeItemLayout implements View.OnClickListener {

    private ImageView plugin_notes_icon;
    private ImageView plugin_notes_add;
    private TextView plugin_notes_text;
    private Context mContext;

    public PluginNotesLayout(Context context) {
        super(context);
        initViews();
    }

    public PluginNotesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, the detail views become children of this tile, so the
        // findViewById calls below must come after this line or they return null.
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_note_layout_detail, this, true);

        plugin_notes_icon = (ImageView) findViewById(R.id.plugin_notes_icon);
        plugin_notes_add = (ImageView) findViewById(R.id.plugin_notes_add);
        plugin_notes_text = (TextView) findViewById(R.id.plugin_notes_text);

        applyTheme();

        plugin_notes_text.setOnClickListener(this);
        plugin_notes_icon.setOnClickListener(this);
        plugin_notes_add.setOnClickListener(this);
    }

    /**
     * Each color is looked up on its own, and a null result leaves that view's current color
     * unchanged. A partial theme therefore overrides only what it defines. The icon and the add
     * button share one color.
     */
    public void applyTheme() {
        ThemeColor colorIcon = ThemeManager.getInstance(getContext())
                .getThemeColor(ColorType.PLUGIN_ICON_COLOR);
        if (colorIcon != null) {
            plugin_notes_icon.setColorFilter(colorIcon.getColor());
            plugin_notes_add.setColorFilter(colorIcon.getColor());
        }

        ThemeColor colorTitle = ThemeManager.getInstance(getContext())
                .getThemeColor(ColorType.PLUGIN_TITLE_COLOR);
        if (colorTitle != null) {
            plugin_notes_text.setTextColor(colorTitle.getColor());
        }

        ThemeColor colorBG = ThemeManager.getInstance(getContext())
                .getThemeColor(ColorType.PLUGIN_BG_COLOR);
        if (colorBG != null) {
            setBackgroundColor(colorBG.getColor());
        }
    }

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        // Running applyTheme again after the base refresh lets a theme change reach this tile
        // without inflating it again.
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        //添加统计
        AnalyticsUtils.logEvent(getContext(), "home_click", "module_name", "notes");
        AnalyticsEventLogger.logEvent(getContext(), "home_click","module_name", "notes");
        int id = v.getId();
        // The icon and the title open notes as "self_editnote". The add button also logs a
        // "notes_write" event and opens with "plugin_editnote". A click from any other view is
        // only logged as home_click.
        if (id == R.id.plugin_notes_icon || id == R.id.plugin_notes_text) {
            openNotes("self_editnote");
        } else if (id == R.id.plugin_notes_add) {
            //添加统计
            AnalyticsUtils.logEvent(getContext(), "notes_write", "button_enter","cover_button");
            AnalyticsEventLogger.logEvent(getContext(), "notes_write", "button_enter","cover_button");
            openNotes("plugin_editnote");
        }

    }

    private void openNotes(String startType) {
        // Any exception from building or starting the intent is printed and swallowed, so a failed
        // launch leaves the tile unchanged.
        try {
            Intent intent = new Intent(getContext(), NotesMainActivity.class);
            intent.putExtra("Start_Type", startType);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
