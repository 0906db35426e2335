/*
 * Shows the settings screen: a themed toolbar over a divided list whose rows come from
 * SettingAdapter, and opens a different screen for each tapped row. onCreate builds the views
 * once. onResume re-reads the theme colors every time the screen returns, so a theme picked
 * elsewhere shows on return. Colors go from ThemeManager to the root view, the toolbar, the status
 * bar, the shared divider decoration and, through refreshColors, the adapter's rows. The activity
 * registers itself as the adapter's click listener, so tapped row positions arrive in onItemClick.
 */
package com.alsatec.privatesystem.setting.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.privacyfile.view.RecyclerDividerDecoration;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.peep.PeepHomeActivity;
import com.alsatec.privatesystem.setting.NavSettingActivity;
import com.alsatec.privatesystem.theme.ThemeActivity;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;

public class SettingActivity extends BaseActivity implements SettingAdapter.OnItemClickListener {

    private RecyclerView settingList;
    private SettingAdapter adapter;
    private RecyclerDividerDecoration itemDecoration;
    private Toolbar toolbar;
    private TextView titleView;
    private RelativeLayout rootView;

    static {
        // Runs once when the class loads, before any instance inflates its layout. This lets the
        // support library load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SettingActivity", "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list);
        // initViews looks up views in the layout set just above, so it must come after
        // setContentView.
        initViews();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        toolbar = (Toolbar) findViewById(R.id.top_bar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.setting_setting));
        // Tapping the title closes the screen, so the title works as a back control.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupRecycler();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new SettingAdapter(this);
        adapter.setListener(this);

        settingList = (RecyclerView) findViewById(R.id.setting_list);
        settingList.setLayoutManager(layoutManager);
        itemDecoration = new RecyclerDividerDecoration();
        // This divider color is only a starting value. applyTheme replaces it on every resume when
        // the theme defines a divider color.
        itemDecoration.setColor(getResources().getColor(R.color.bottom_seperator));
        itemDecoration.setDividerSize(1);
        settingList.addItemDecoration(itemDecoration);
        settingList.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));
        settingList.setAdapter(adapter);

        RecyclerViewHelper.configure(settingList, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SettingActivity", "onResume: ");
        // Done in onResume rather than onCreate so colors changed while another screen was open
        // take effect on return. The views and adapter already exist here because onCreate always
        // runs first.
        applyTheme();
    }

    /**
     * Any theme color may be missing. A null color leaves the current view color unchanged rather
     * than resetting it.
     */
    private void applyTheme() {
        Log.d("SettingActivity", "applyTheme: ");
        ThemeManager themeManager = ThemeManager.getInstance(this);

        ThemeColor bgColor = themeManager.getThemeColor(ColorType.ACTIVITY_BG_COLOR);
        if (bgColor != null) {
            rootView.setBackgroundColor(bgColor.getColor());
        }

        ThemeColor toolbarColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        if (toolbarColor != null) {
            // The status bar takes the toolbar color so the two form one band.
            StatusBarUtils.setStatusBarColor(this, toolbarColor.getColor());
            toolbar.setBackgroundColor(toolbarColor.getColor());
        }

        ThemeColor dividerColor = themeManager.getThemeColor(ColorType.DIVIDER_COLOR);
        if (dividerColor != null) {
            // This is the same decoration object added to the list, so the new color shows on the
            // next redraw, which the adapter refresh below triggers.
            itemDecoration.setColor(dividerColor.getColor());
        }

        if (adapter != null) {
            // Loads the item title and icon colors and rebinds every row.
            adapter.refreshColors();
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Positions follow the adapter's title and icon order. Position 3 can only arrive when the
        // adapter shows all four rows. Any position not listed does nothing.
        switch (pos) {
            case 0: {
                startActivity(new Intent(this, PeepHomeActivity.class));
                return;
            }

            case 1: {
                Intent gotoTheme = new Intent();
                gotoTheme.setClass(this, ThemeActivity.class);
                // The theme screen gets fragment_id 0, and the next row sends 1 to
                // NavSettingActivity.
                gotoTheme.putExtra("fragment_id", 0);
                startActivity(gotoTheme);
                return;
            }

            case 2: {
                Intent gotoMagic = new Intent();
                gotoMagic.setClass(this, NavSettingActivity.class);
                gotoMagic.putExtra("fragment_id", 1);
                startActivity(gotoMagic);
                return;
            }

            case 3: {
                Intent gotoModifyPassword = new Intent();
                // Started by action rather than class, so the activity that declares this action
                // handles it. The extras name this app's package and set enter_mode to 1.
                gotoModifyPassword.setAction("com.alsatec.privatesystem.APP_UNLOCK_ENTER");
                gotoModifyPassword.putExtra("packagename", "com.alsatec.privatesystem");
                gotoModifyPassword.putExtra("enter_mode", 1);
                startActivity(gotoModifyPassword);
                return;
            }
        }
    }
}
