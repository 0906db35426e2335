/*
 * Shows one page of locked apps as a four-column grid of eight apps per page, with an add tile
 * after the apps on the last page. setPageIndex builds a HomeAdapter for that page's index range
 * over AppLockData and wires its clicks. The add tile opens AppLockActivity for a result. An app
 * tile starts AppLockBootService, launches that app and finishes the host. The host context must
 * be an Activity for these clicks to work.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.AppInfo;
import com.alsatec.privatesystem.applock.data.AppLockData;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.media.Photo.view.GridSpacingItemDecoration;
import com.alsatec.privatesystem.util.EventLogger;

public class AppLockGridView extends RecyclerView {
    private String logTag = "AppLockLayoutPage";
    private Context hostContext;

    public AppLockGridView(Context context) {
        this(context, null, 0);
    }

    public AppLockGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.hostContext = context;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LayoutManager glm = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        setLayoutManager(glm);
        setHasFixedSize(true);
    }

    public void setPageIndex(int pageIndex) {
        loadPage(pageIndex);
    }

    private void loadPage(final int pageIndex) {
        if (hostContext != null) {
            int count = AppLockData.getInstance().getLockedAppCount(hostContext);
            // Pages cover pageIndex*8 up to min((pageIndex+1)*8, count). With count 10, page 1
            // covers 8 to 10, and since 10/8 is 1 it is the last page and gets the add tile. With
            // count 16, the add tile goes on page 2, which then holds only that tile.
            final int startIndex = pageIndex * 8;
            final int endIndex = Math.min((pageIndex + 1) * 8, count);
            boolean isLastPage = pageIndex == count / 8;
            HomeAdapter adapter = new HomeAdapter(hostContext, startIndex, endIndex);
            adapter.setShowAddButton(isLastPage);
            setAdapter(adapter);
            int space = getResources().getDimensionPixelSize(R.dimen.applock_item_spacing);
            // The same view is reused across pages, so the spacing is added only once; adding it
            // again would stack the gaps.
            if (getItemDecorationCount() == 0) {
                addItemDecoration(new GridSpacingItemDecoration(space));
            }
            adapter.setItemClickListener(new HomeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AppInfo info) {
                    // An empty label marks the add tile that HomeAdapter builds. Request code 10
                    // returns to the host activity's onActivityResult.
                    if (TextUtils.isEmpty(info.getLabel())) {
                        Intent intent = new Intent(hostContext, AppLockActivity.class);
                        ((Activity) hostContext).startActivityForResult(intent, 10);
                    } else {
                        unlockAndStartActivity(info);
                    }
                }
            });

        }
    }

    private void unlockAndStartActivity(AppInfo info) {
        EventLogger.logEvent(getContext(), "app_lock_launchapp", "app_choice", info.getPackageName());
        Log.d(logTag, "unLockAndStartActivity,appinfo.getPackageName()=" + info.getPackageName());

        // The service gets the start-unlock action with start_type privacysystem before the target
        // app is launched.
        Intent intent = new Intent(hostContext, AppLockBootService.class);
        intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
        intent.putExtra("start_type", "privacysystem");
        hostContext.startService(intent);
        try {
            ComponentName component = new ComponentName(info.getPackageName(), info.getClassName());
            if (component != null) {
                Intent launchIntent = new Intent();
                // The app starts in its own task and is kept out of the recent apps list. The host
                // activity is finished afterwards whether or not the launch succeeded.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                launchIntent.setComponent(component);
                try {
                    hostContext.startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ((Activity) hostContext).finish();
    }
}
