/*
 * Holds the views json2view binds by id from a plugin's JSON layout: five title texts, five
 * subtitle texts and five action views, any of which the layout may leave out. Clicks are wired
 * only by setListener and go to the listener's onActionN for slot N. bindItem splits the item's
 * title, describe and actions strings on commas and fills slot i from entry i, while applyColors
 * applies theme colors to whichever views exist.
 */
package com.alsatec.privatesystem.plugin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avocarrot.json2view.DynamicViewId;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;

/**
 * Inflate this Class to PluginItem dynamic view
 */
public class PluginItemViewHolder implements View.OnClickListener {

    @DynamicViewId(id = "text0")
    public TextView titleView0;
    @DynamicViewId(id = "text1")
    public TextView titleView1;
    @DynamicViewId(id = "text2")
    public TextView titleView2;
    @DynamicViewId(id = "text3")
    public TextView titleView3;
    @DynamicViewId(id = "text4")
    public TextView titleView4;
    @DynamicViewId(id = "subText0")
    public TextView subtitleView0;
    @DynamicViewId(id = "subText1")
    public TextView subtitleView1;
    @DynamicViewId(id = "subText2")
    public TextView subtitleView2;
    @DynamicViewId(id = "subText3")
    public TextView subtitleView3;
    @DynamicViewId(id = "subText4")
    public TextView subtitleView4;
    @DynamicViewId(id = "action0")
    public View actionView0;
    @DynamicViewId(id = "action1")
    public View actionView1;
    @DynamicViewId(id = "action2")
    public View actionView2;
    @DynamicViewId(id = "action3")
    public View actionView3;
    @DynamicViewId(id = "action4")
    public View actionView4;

    /**
     * Null until setListener runs; while null, clicks do nothing and action.read. labels stay
     * unset.
     */
    PluginItemActionListener listener;

    /**
     * Must follow json2view filling the fields, since a slot that is still null gets no click
     * listener.
     */
    public void setListener(PluginItemActionListener listener) {
        this.listener = listener;
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Views are matched by identity against the slot fields, so view n calls onActionN.
            if (v == actionView0) {
                listener.onAction0();
            }else if(v == actionView1) {
                listener.onAction1();
            }else if(v == actionView2) {
                listener.onAction2();
            }else if(v == actionView3) {
                listener.onAction3();
            }else if(v == actionView4) {
                listener.onAction4();
            }
        }
    }

    /**
     * Slots the JSON layout leaves out stay null and are skipped.
     */
    private void bindClickListeners(){
        View[] views = new View[]{
                actionView0, actionView1, actionView2, actionView3, actionView4
        };

        for (View v: views) {
            if(v != null){
                v.setOnClickListener(this);
            }
        }
    }

    public void applyColors(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance(context);

        ThemeColor iconColor = themeManager.getThemeColor(ColorType.PLUGIN_ICON_COLOR);
        ThemeColor titleColor = themeManager.getThemeColor(ColorType.PLUGIN_TITLE_COLOR);
        ThemeColor subtitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);

        for (View v:new View[]{
                actionView0, actionView1, actionView2, actionView3, actionView4
        }) {
            // Image action views are tinted with the icon color, text action views take the
            // subtitle color, and other view types are left as they are.
            if (v != null && v instanceof ImageView) {
                ((ImageView) v).setColorFilter(iconColor.getColor());
            }else if (v != null && v instanceof TextView) {
                ((TextView) v).setTextColor(subtitleColor.getColor());
            }
        }

        for (TextView v: new TextView[]{
                titleView0, titleView1, titleView2, titleView3, titleView4
        }) {
            if (v != null ) {
                v.setTextColor(titleColor.getColor());
            }
        }

        for (TextView v: new TextView[]{
                subtitleView0, subtitleView1, subtitleView2, subtitleView3, subtitleView4
        }) {
            if (v != null ) {
                v.setTextColor(subtitleColor.getColor());
            }
        }
    }

    public void bindItem(PluginItem item){
        String str = item.getTitle();
        TextView[] tvs = new TextView[]{
                titleView0, titleView1, titleView2, titleView3, titleView4
        };
        // For example "Scan,Clean" sets titleView0 to "Scan" and titleView1 to "Clean"; a sixth
        // entry is ignored, and slots with no entry keep their old text.
        if(!TextUtils.isEmpty(str)) {
            String[] texts = str.split(",");
            for (int i = 0; i < texts.length && i < tvs.length; i++) {
                if(tvs[i] != null)
                    tvs[i].setText(texts[i]);
            }
        }

        str = item.getDescribe();
        tvs = new TextView[]{
                subtitleView0, subtitleView1, subtitleView2, subtitleView3, subtitleView4
        };
        if(!TextUtils.isEmpty(str)) {
            String[] texts = str.split(",");
            for (int i = 0; i < texts.length && i < tvs.length; i++) {
                if(tvs[i] != null)
                    tvs[i].setText(texts[i]);
            }
        }

        str = item.getActions();
        View[] acts = new View[]{
                actionView0, actionView1, actionView2, actionView3, actionView4
        };
        if(!TextUtils.isEmpty(str)) {
            String[] texts = str.split(",");
            for (int i = 0; i < texts.length && i < acts.length; i++) {
                // Only action.read. entries get a label, and only on text views with a listener
                // set; inflateDynamicView sets the listener before the layout binds.
                if(texts[i].startsWith("action.read.") && acts[i] != null && acts[i] instanceof TextView && listener != null){
                    // The text after the prefix is the lookup key, so "action.read.name" asks the
                    // listener for "name".
                    String act = texts[i].replace("action.read.", "");
                    ((TextView)acts[i]).setText(listener.getActionText(act));
                }
            }
        }
    }
}
