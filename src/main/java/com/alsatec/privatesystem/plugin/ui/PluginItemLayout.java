/*
 * Shows one plugin entry as a home item, in one of two modes chosen by the item's plugin type.
 * Type -1 is the plugin-manager entry: a fixed inflated layout with an icon and a red badge, and a
 * click opens PluginManagerActivity. Any other type builds its content from the item's JSON
 * through json2view, with PluginItemViewHolder filling texts and sending action clicks back here,
 * where each action string becomes an intent aimed at the plugin's package. onBind binds data
 * first and then refreshStyle applies theme colors, skipping the work while the cached ThemeColor
 * is still current.
 */
package com.alsatec.privatesystem.plugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.avocarrot.json2view.DynamicView;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.plugin.PluginManagerActivity;
import com.alsatec.tools.data.DataReader;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PluginItemLayout extends HomeItemLayout implements View.OnClickListener {

    /**
     * 除开 rootview 的其他横向padding
     */
    private int padding = 22;
    /**
     * These defaults are replaced from dimension resources in init; both feed the dashed stroke on
     * the new-plugins icon background.
     */
    private int strokeWidth = 2;
    private int dashWidth = 10;

    /**
     * Each holds TOOLBAR_BG_COLOR as a marker of the theme in effect when its mode was last
     * styled; null forces the next refreshStyle to recolor.
     */
    private ThemeColor toolbarColor;
    private ThemeColor iconColor;

    private PluginItem pluginItem;
    /**
     * The item's actions split on commas; index n serves onActionN, so a click on action0 runs the
     * first entry.
     */
    private String[] actions;
    private View dynamicView;

    private ImageView newPluginsIcon;
    private ImageView redTipView;

    /**
     * Handed to the holder of each inflated dynamic view; slot n runs actions[n], and action.read.
     * keys are resolved through DataReader.
     */
    private PluginItemActionListener actionListener = new PluginItemActionListener() {
        @Override
        public void onAction0() {
            performAction(actions[0]);
        }

        @Override
        public void onAction1() {
            performAction(actions[1]);
        }

        @Override
        public void onAction2() {
            performAction(actions[2]);
        }

        @Override
        public void onAction3() {
            performAction(actions[3]);
        }

        @Override
        public void onAction4() {
            performAction(actions[4]);
        }

        @Override
        public String getActionText(String str){
            return DataReader.getInstance(getContext()).read(str);
        }
    };

    public PluginItemLayout(Context context) {
        this(context, null);
    }

    public PluginItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginItemLayout(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getDimension returns pixels as a float, truncated here by the cast.
        padding = (int) getResources().getDimension(R.dimen.plugin_item_layout_padding);
        strokeWidth = (int) getResources().getDimension(R.dimen.plugin_item_layout_stork_width);
        dashWidth = (int) getResources().getDimension(R.dimen.plugin_item_layout_dash_width);
        setOnClickListener(this);
    }

    public void refreshStyle() {
        if (pluginItem != null) {
            // -1 marks the plugin-manager entry; every other type uses the dynamic view.
            if (pluginItem.getPluginType() == -1) {
                applyIconStyle();
            }else{
                applyToolbarStyle();
            }
        }
    }

    /**
     * Clicks on the item itself open the manager for type -1, otherwise send action.intent.DEFAULT
     * to the plugin's package.
     */
    @Override
    public void onClick(View v) {
        if (pluginItem.getPluginType() == -1) {
            openPluginManager();
        }else{
            performAction("action.intent.DEFAULT");
        }
    }

    @Override
    public void onBind() {
        super.onBind();
        if (homeItem != null) {
            if (homeItem.getData() instanceof PluginItem) {
                bindItem((PluginItem) homeItem.getData());
            }
            refreshStyle();
        }
    }

    private void bindItem(PluginItem item){
        Log.d("wxy", "bindPluginItem " + item);
        if (item != null) {
            // The view is kept only when the previous item had non-empty JSON equal to the new
            // one, so rebinding a plugin with an unchanged layout reuses the view and holder,
            // while empty JSON always rebuilds.
            boolean dynamicUpdate = true;
            if (
                    pluginItem != null
                            && !TextUtils.isEmpty(pluginItem.getJsonToView())
                            && pluginItem.getJsonToView().equals(item.getJsonToView())
                    ){
                dynamicUpdate = false;
            }

            pluginItem = item;

            // Manager mode drops padding; clearing toolbarColor makes a later switch back to
            // dynamic mode recolor.
            if (item.getPluginType() == -1) {
                setPadding(0,0,0,0);
                updateNewPluginTip();
                toolbarColor = null;
            } else {
                // Clearing iconColor makes a later switch back to manager mode recolor the icon.
                iconColor = null;
                setPadding(padding,0,padding,0);
                // For example "action.intent.A,action.read.B" gives actions[0] and actions[1].
                actions = item.getActions().split(",");
                if (dynamicUpdate) {
                    // A freshly inflated view has no theme colors yet, so the cache is cleared to
                    // force applyToolbarStyle on the next refreshStyle.
                    toolbarColor = null;
                    inflateDynamicView();
                }
                // The holder is rebound even when the view is reused, so texts follow the new
                // item.
                if (dynamicView != null) {
                    PluginItemViewHolder holder = (PluginItemViewHolder) dynamicView.getTag();
                    holder.bindItem(pluginItem);
                }
            }
        }
    }

    private void openPluginManager() {
        Intent intent = new Intent(getContext(), PluginManagerActivity.class);
        getContext().startActivity(intent);
        // Setting install state to 0 hides the red badge on the next bind; itemCallback reports
        // the change so the host can rebind this position.
        pluginItem.setInstallState(0);

        if (itemCallback != null) {
            itemCallback.onItemChanged(homeItem, position);
        }

    }

    /**
     * Only strings starting with action.intent. launch anything; action.read. entries only label
     * views. The action is tried in the plugin's package, then action.intent.DEFAULT in the same
     * package, and if neither resolves the store page for the package opens. Any exception is
     * logged and dropped.
     */
    private void performAction(String action){
        if (action != null && action.startsWith("action.intent.")) {
            try {
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setPackage(pluginItem.getPackageName());
                if (!canHandleIntent(getContext(), intent)) {
                    intent.setAction("action.intent.DEFAULT");
                }
                if (canHandleIntent(getContext(), intent)) {
                    getContext().startActivity(intent);
                    ActivityUtils.onStartActivity((Activity)getContext());
                }else{
                    openMarket(getContext(), pluginItem.getPackageName());
                }
            }catch (Exception e){
                Log.d("wxy", "" + e.getLocalizedMessage());
            }
        }
    }

    public static void openMarket(Context context, String pkgName) {
        // A market details URI for the package, opened with ACTION_VIEW.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 判断Intent能否成功跳转
     *
     * @param context Context
     * @param intent  Intent
     * @return 能否成功跳转
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
        // startActivity adds to implicit intents, so a match here means the launch can resolve.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }


    private void inflateDynamicView() {
        // Manager views are removed and their references nulled so updateNewPluginTip inflates
        // again if the item later becomes type -1.
        removeAllViews();
        newPluginsIcon = null;
        redTipView = null;
        try {
            JSONObject dynamicJson = new JSONObject(pluginItem.getJsonToView());
            // The returned view's tag is the PluginItemViewHolder json2view filled by id; bindItem
            // and applyToolbarStyle read it back from there.
            dynamicView = DynamicView.createView(getContext(), dynamicJson, this, PluginItemViewHolder.class);
            ((PluginItemViewHolder) dynamicView.getTag()).setListener(actionListener);
            addView(dynamicView);
        } catch (JSONException e) {
            Log.d("wxy", "" + e.getLocalizedMessage());
        }catch (Exception e){
            Log.d("wxy", "" + e.getLocalizedMessage());
        }
    }

    private void applyToolbarStyle(){
        ThemeManager themeManager = ThemeManager.getInstance(getContext());

        // Skips recoloring while colors were applied and the theme has not changed.
        if (toolbarColor != null && !themeManager.isColorChanged(toolbarColor)) {
            return;
        }

        toolbarColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);

        ThemeColor themeColor = themeManager.getThemeColor(ColorType.PLUGIN_BG_COLOR);
        if(themeColor != null){
            // The background takes PLUGIN_BG_COLOR, and the holder recolors texts and icons.
            setBackgroundColor(themeColor.getColor());
        }

        if (dynamicView != null) {
            PluginItemViewHolder holder = (PluginItemViewHolder) dynamicView.getTag();
            holder.applyColors(getContext());
        }
    }

    private void updateNewPluginTip() {
        // Inflates only when the manager layout is not already showing; dynamicView is nulled so
        // the dynamic-mode paths skip the holder.
        if (newPluginsIcon == null || redTipView == null) {
            removeAllViews();
            dynamicView = null;
            LayoutInflater.from(getContext()).inflate(R.layout.plugin_home_new_layout, this, true);
            newPluginsIcon = (ImageView) findViewById(R.id.plugin_item_has_new_plugins);
            redTipView = (ImageView) findViewById(R.id.plgin_item_red_tip);
        }

        // For example install state 2 shows the badge and 0 hides it.
        redTipView.setVisibility(pluginItem.getInstallState() > 0 ? VISIBLE : GONE);
    }

    private void applyIconStyle() {

        ThemeManager themeManager = ThemeManager.getInstance(getContext());

        if (iconColor !=null && !themeManager.isColorChanged(iconColor)) {
            return;
        }

        iconColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        // The manager entry has a transparent background, unlike the dynamic mode's
        // PLUGIN_BG_COLOR.
        setBackgroundColor(Color.TRANSPARENT);

        // This local shadows the field: the field keeps the TOOLBAR_BG_COLOR marker, while the
        // local holds PLUGIN_ICON_COLOR for tinting.
        ThemeColor iconColor = themeManager.getThemeColor(ColorType.PLUGIN_ICON_COLOR);
        if ( iconColor!= null && newPluginsIcon != null) {
            newPluginsIcon.setColorFilter(iconColor.getColor());
            Drawable drawable = newPluginsIcon.getBackground();
            // The stroke uses dashWidth for both dash length and gap, giving an even dashed
            // border.
            if (drawable instanceof GradientDrawable){
                ((GradientDrawable) drawable).setStroke(strokeWidth, iconColor.getColor(), dashWidth, dashWidth);
            }
        }
    }

}
