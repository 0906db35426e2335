/*
 * Home-screen card that shows locked apps as pages of grids in a ViewPager, or an add prompt when
 * no apps are locked. initViews inflates the content into this view and wires the add button to
 * start AppLockActivity for a result. updateLayoutUI rebuilds the pages from AppLockData's
 * locked-app count each time it runs. The page count, the pager height and whether the page
 * indicator shows are all derived from that count.
 */
package com.alsatec.privatesystem.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.AppLockData;
import com.alsatec.privatesystem.applock.ui.AppLockActivity;
import com.alsatec.privatesystem.applock.ui.AppLockGridView;
import com.alsatec.privatesystem.applock.ui.ViewPagerAdapter;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AppLockLayout extends HomeItemLayout {
    private TextView addAppText;

    public AppLockLayout(Context context) {
        this(context, null);
    }

    public AppLockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private FragmentManager fragmentManager;

    public void setFragManager(FragmentManager manager){
        fragmentManager = manager;
    }

    private RelativeLayout lockAppLayout;
    private ViewPager appPager;
    private CirclePageIndicator pageIndicator;
    private LinearLayout addLayout;
    private ImageView addButton;

    /**
     * Grid views for the current pager content; a new list replaces it on every update.
     */
    private List<View>  pages;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Inflates with attachToRoot true so the layout's views become children of this card.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_lock_layout,this,true);

        lockAppLayout = (RelativeLayout) view.findViewById(R.id.lockapp_layout);
        appPager = (ViewPager) view.findViewById(R.id.lockapp_pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        addLayout = (LinearLayout) view.findViewById(R.id.add_layout);
        addButton = (ImageView) view.findViewById(R.id.add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an Activity, or the cast below fails; the result comes back
                // to that activity under request code 10.
                Intent intent = new Intent(getContext(), AppLockActivity.class);
                ((Activity)getContext()).startActivityForResult(intent, 10);
            }
        });

        addAppText = (TextView) view.findViewById(R.id.add_app);
    }



    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        Log.d("AppLockLayout", "updateLayoutUI: ");
        updateAppLockPages();
    }

    /**
     * A count of zero or less shows only the themed add prompt; otherwise the pager content is
     * rebuilt from scratch.
     */
    public void updateAppLockPages() {
        int size = AppLockData.getInstance().getLockedAppCount(getContext());
        Log.d("AppLockLayout", "applocklayout *** updateUi size " + size);

        if (size <=0) {
            addLayout.setVisibility(VISIBLE);
            lockAppLayout.setVisibility(GONE);
            applyTheme();
        } else {
            addLayout.setVisibility(GONE);
            lockAppLayout.setVisibility(VISIBLE);

            if (pages != null) {
                pages.clear();
            }
            pages = new ArrayList<>();

            // one grid page per 8 locked apps
            for (int i = 0; i <= (size / 8); i++) {
                // i runs from 0 through size/8 inclusive: 5 apps give one page, 8 apps give two
                // pages and 17 give three.
                AppLockGridView appLockGridView = new AppLockGridView(getContext());
                appLockGridView.setPageIndex(i);
                pages.add(appLockGridView);
            }

            Log.d("AppLockLayout", "updateLayoutUI mAppLockPagerAdapter: " + pagerAdapter);
            // The adapter is created once and afterwards reused with the new page list.
            if (pagerAdapter == null) {
                pagerAdapter = new ViewPagerAdapter(getContext(), pages);
            } else {
                pagerAdapter.setPages(pages);
            }

            appPager.requestLayout();
            appPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            ViewGroup.LayoutParams params = appPager.getLayoutParams();
            // Fewer than 4 apps use a single item-row height; 4 to 7 use the full page height with
            // no indicator; 8 or more use the page height with an indicator bound to the pager.
            int height = getResources().getDimensionPixelSize(R.dimen.applock_page_height);
            if (size < 8) {
                pageIndicator.setVisibility(GONE);
                if (size < 4) {
                    height = getResources().getDimensionPixelSize(R.dimen.applock_item_height);
                }

            } else {
                pageIndicator.setVisibility(VISIBLE);
                pageIndicator.setViewPager(appPager);
                pageIndicator.setCurrentItem(0);
                pageIndicator.setSnap(false);
            }

            params.height = height;
            appPager.setLayoutParams(params);
        }
    }

    /**
     * Called only in the empty state, to color the add prompt from the current theme.
     */
    private void applyTheme() {
        ThemeColors themeColors = ThemeManager.getThemeColors(getContext());
        addLayout.setBackgroundColor(themeColors.getBackgroundColor());
        addAppText.setTextColor(themeColors.getTextColor());
    }
}
