/*
 * Snapshots fourteen colours of one theme index into final fields at construction, so an instance
 * keeps that theme's colours even after the user picks another; a caller that needs the new theme
 * must build a new instance. Each field maps one ColorType, several under a different name.
 */
package com.alsatec.privatesystem.theme;

import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeManager;

/**
 * The colours of one theme as plain getters, read once from {@link ThemeManager}.
 */
public class ThemeColors {
    /**
     * From TOOLBAR_BG_COLOR; HelpFragment paints the status bar and top bar with it.
     */
    private final int primaryColor;
    /**
     * From WIDGET_COLOR.
     */
    private final int accentColor;
    private final int backgroundColor;
    /**
     * From BODY_BG_COLOR, which is separate from the ACTIVITY_BG_COLOR behind backgroundColor.
     */
    private final int itemBackgroundColor;
    private final int textColor;
    private final int secondaryTextColor;
    private final int hintTextColor;
    private final int iconColor;
    /**
     * actionColor and bottomBarColor come from the FLOAT_LAYOUT icon and background colours.
     */
    private final int actionColor;
    private final int bottomBarColor;
    private final int dividerColor;
    private final int edgeEffectColor;
    private final int emptyTextColor;
    private final int emptyIconColor;

    /**
     * Makes one getThemeColor lookup per ColorType, all with the same themeIndex, so every field
     * comes from one theme.
     */
    public ThemeColors(ThemeManager manager, int themeIndex) {
        primaryColor = manager.getThemeColor(ColorType.TOOLBAR_BG_COLOR, themeIndex).getColor();
        accentColor = manager.getThemeColor(ColorType.WIDGET_COLOR, themeIndex).getColor();
        backgroundColor = manager.getThemeColor(ColorType.ACTIVITY_BG_COLOR, themeIndex).getColor();
        itemBackgroundColor = manager.getThemeColor(ColorType.BODY_BG_COLOR, themeIndex).getColor();
        textColor = manager.getThemeColor(ColorType.ITEM_TITLE_COLOR, themeIndex).getColor();
        secondaryTextColor = manager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR, themeIndex).getColor();
        hintTextColor = manager.getThemeColor(ColorType.EDIT_HINT_COLOR, themeIndex).getColor();
        iconColor = manager.getThemeColor(ColorType.ICON_COLOR, themeIndex).getColor();
        actionColor = manager.getThemeColor(ColorType.FLOAT_LAYOUT_ICON_COLOR, themeIndex).getColor();
        bottomBarColor = manager.getThemeColor(ColorType.FLOAT_LAYOUT_BG_COLOR, themeIndex).getColor();
        dividerColor = manager.getThemeColor(ColorType.DIVIDER_COLOR, themeIndex).getColor();
        edgeEffectColor = manager.getThemeColor(ColorType.EDGE_EFFECT_COLOR, themeIndex).getColor();
        emptyTextColor = manager.getThemeColor(ColorType.EMPTY_TEXT_COLOR, themeIndex).getColor();
        emptyIconColor = manager.getThemeColor(ColorType.EMPTY_ICON_COLOR, themeIndex).getColor();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * HelpFragment paints the whole page with this.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    /**
     * HelpFragment colours the help text with this.
     */
    public int getTextColor() {
        return textColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getHintTextColor() {
        return hintTextColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getActionColor() {
        return actionColor;
    }

    public int getBottomBarColor() {
        return bottomBarColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getEdgeEffectColor() {
        return edgeEffectColor;
    }

    public int getEmptyTextColor() {
        return emptyTextColor;
    }

    public int getEmptyIconColor() {
        return emptyIconColor;
    }
}
