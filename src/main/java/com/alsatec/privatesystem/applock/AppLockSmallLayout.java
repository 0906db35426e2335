/*
 * Compact home-screen card that shows the app-lock icon, a title and the number of locked apps,
 * and opens AppLockActivity when tapped. Construction inflates the content into this view,
 * registers the view as its own click listener, then applies theme colors and reads the count.
 * updateLayoutUI repeats those last two steps, so theme and count changes appear on each refresh.
 */
package com.alsatec.privatesystem.applock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.AppLockData;
import com.alsatec.privatesystem.applock.ui.AppLockActivity;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools.home.item.HomeItemLayout;

public class AppLockSmallLayout extends HomeItemLayout implements View.OnClickListener{
    public AppLockSmallLayout(Context context) {
        this(context, null);
    }

    public AppLockSmallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppLockSmallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView countView;

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_lock_small_layout,this,true);

        iconView = (ImageView) view.findViewById(R.id.app_lock_icon);
        titleView = (TextView) view.findViewById(R.id.app_lock_title);
        countView = (TextView) view.findViewById(R.id.app_lock_count);

        setOnClickListener(this);
        applyTheme();
        updateCount();
    }

    @Override
    public void onClick(View v) {
        // Any exception from starting the activity is printed and swallowed, so a failed launch
        // does not propagate out of the click.
        try {
            Intent intent = new Intent(getContext(), AppLockActivity.class);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each theme color is optional: a null ThemeColor leaves that view's current color, so a theme
     * overrides only the colors it defines.
     */
    public void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        ThemeColor iconColor = themeManager.getThemeColor(ColorType.PLUGIN_ICON_COLOR);
        if (iconColor != null) {
            iconView.setColorFilter(iconColor.getColor());
        }

        ThemeColor titleColor = themeManager.getThemeColor(ColorType.PLUGIN_TITLE_COLOR);
        if (titleColor != null) {
            titleView.setTextColor(titleColor.getColor());
        }

        ThemeColor subTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        if (subTitleColor != null) {
            countView.setTextColor(subTitleColor.getColor());
        }

        ThemeColor bgColor = themeManager.getThemeColor(ColorType.PLUGIN_BG_COLOR);
        if (bgColor != null){
            setBackgroundColor(bgColor.getColor());
        }
    }

    /**
     * Shows the raw count, including 0, as plain text.
     */
    public void updateCount() {
        int size = AppLockData.getInstance().getLockedAppCount(getContext());
        countView.setText(String.valueOf(size));
    }

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        applyTheme();
        updateCount();
    }
}
