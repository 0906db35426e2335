/*
 * Lists every themed colour slot with its default-theme colour resource and whether it takes the
 * theme's main colour instead. ThemeManager.getThemeColor reads both fields to resolve a slot for
 * a given theme.
 */
package com.alsatec.tools.theme;

import com.alsatec.privatesystem.R;

/**
 * The themed colours. Each one has its colour in the default theme; the ones marked as following
 * the main colour take the theme's main colour instead.
 */
public enum ColorType {
    ACTIVITY_BG_COLOR(R.color.theme_activity_bg_color, false),
    ACTIVITY_CARD_BG_COLOR(R.color.theme_activity_card_bg_color, false),
    BODY_BG_COLOR(R.color.theme_body_bg_color, false),
    DIVIDER_COLOR(R.color.theme_divider_color, false),
    /**
     * For entries flagged true, getThemeColor never reads the resource; it uses
     * mainColors[themeIndex] instead.
     */
    EDGE_EFFECT_COLOR(R.color.theme_main_color, true),
    EDIT_HINT_COLOR(R.color.theme_edit_hint_color, false),
    EMPTY_ICON_COLOR(R.color.theme_empty_icon_color, false),
    EMPTY_TEXT_COLOR(R.color.theme_empty_text_color, false),
    FLOAT_LAYOUT_BG_COLOR(R.color.theme_float_layout_bg_color, false),
    FLOAT_LAYOUT_ICON_COLOR(R.color.theme_float_layout_icon_color, false),
    ICON_COLOR(R.color.theme_icon_color, false),
    ITEM_SUB_TITLE_COLOR(R.color.theme_item_sub_title_color, false),
    ITEM_TITLE_COLOR(R.color.theme_item_title_color, false),
    PLUGIN_BG_COLOR(R.color.theme_plugin_bg_color, false),
    PLUGIN_ICON_COLOR(R.color.theme_main_color, true),
    PLUGIN_TITLE_COLOR(R.color.theme_plugin_title_color, false),
    TOOLBAR_BG_COLOR(R.color.theme_main_color, true),
    WIDGET_COLOR(R.color.theme_main_color, true);

    /**
     * A resource id. It is resolved through ContextCompat.getColor only when followsMainColor is
     * false, so it gives the same colour in every theme.
     */
    final int defaultColorRes;
    final boolean followsMainColor;

    ColorType(int defaultColorRes, boolean followsMainColor) {
        this.defaultColorRes = defaultColorRes;
        this.followsMainColor = followsMainColor;
    }
}
