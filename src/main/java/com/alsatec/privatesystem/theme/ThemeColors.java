package com.alsatec.privatesystem.theme;

import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeManager;

/**
 * The theme's colours as plain getters, read once from {@link ThemeManager}.
 */
public class ThemeColors {
    private final int primaryColor;
    private final int accentColor;
    private final int backgroundColor;
    private final int itemBackgroundColor;
    private final int textColor;
    private final int secondaryTextColor;
    private final int hintTextColor;
    private final int iconColor;
    private final int actionColor;
    private final int bottomBarColor;
    private final int dividerColor;
    private final int edgeEffectColor;
    private final int emptyTextColor;
    private final int emptyIconColor;

    public ThemeColors(ThemeManager manager) {
        primaryColor = manager.getThemeColor(ColorType.TOOLBAR_BG_COLOR).getColor();
        accentColor = manager.getThemeColor(ColorType.WIDGET_COLOR).getColor();
        backgroundColor = manager.getThemeColor(ColorType.ACTIVITY_BG_COLOR).getColor();
        itemBackgroundColor = manager.getThemeColor(ColorType.BODY_BG_COLOR).getColor();
        textColor = manager.getThemeColor(ColorType.ITEM_TITLE_COLOR).getColor();
        secondaryTextColor = manager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR).getColor();
        hintTextColor = manager.getThemeColor(ColorType.EDIT_HINT_COLOR).getColor();
        iconColor = manager.getThemeColor(ColorType.ICON_COLOR).getColor();
        actionColor = manager.getThemeColor(ColorType.FLOAT_LAYOUT_ICON_COLOR).getColor();
        bottomBarColor = manager.getThemeColor(ColorType.FLOAT_LAYOUT_BG_COLOR).getColor();
        dividerColor = manager.getThemeColor(ColorType.DIVIDER_COLOR).getColor();
        edgeEffectColor = manager.getThemeColor(ColorType.EDGE_EFFECT_COLOR).getColor();
        emptyTextColor = manager.getThemeColor(ColorType.EMPTY_TEXT_COLOR).getColor();
        emptyIconColor = manager.getThemeColor(ColorType.EMPTY_ICON_COLOR).getColor();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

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
