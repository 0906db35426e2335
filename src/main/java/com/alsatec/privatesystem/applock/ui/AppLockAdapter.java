/*
 * Feeds the app lock list. Each row shows an app's icon, its label, a status line and a lock icon
 * that follows LockableApp.isLocked. setApps stores the given list without copying it and
 * refreshes the rows. getView reuses rows through a ViewHolder kept as the row's tag, and bindItem
 * fills them. A tap reaches toggleLock with the row view, which flips the app's locked state,
 * repaints that row's icon and status at once and reports the new state to
 * AppLockActivity.onCheckChanged.
 */
package com.alsatec.privatesystem.applock.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.LockableApp;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Adapter of app lock list
 */
public class AppLockAdapter extends BaseAdapter {
    /**
     * Held as given by setApps and null until then, which getCount reports as zero rows.
     */
    private ArrayList<LockableApp> apps;
    private AppLockActivity activity;
    private LayoutInflater inflater;
    private ThemeColors theme;

    public AppLockAdapter(AppLockActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        theme = ThemeManager.getThemeColors(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as tag, and its text colors were set when
        // it was inflated, so only the content is bound again.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflateItemView();
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.appicon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.lockSwitch = (ImageView) convertView.findViewById(R.id.app_lock_switch);
            holder.title.setTextColor(theme.getTextColor());
            holder.subtitle.setTextColor(theme.getSecondaryTextColor());
            convertView.setTag(holder);
        }
        bindItem(holder, position);
        return convertView;
    }

    protected View inflateItemView() {
        return inflater.inflate(R.layout.appmanager_applock_listitem, null, false);
    }

    protected void bindItem(ViewHolder holder, int position) {
        LockableApp app = (LockableApp) getItem(position);
        if (app != null) {
            holder.icon.setImageDrawable(app.getIcon());
            holder.title.setText(app.getLabel());
            holder.subtitle.setText(getStatusText(app.isLocked(),app.getRecommendLevel()));
            // Stores the list index together with this row's subtitle and switch in the switch's
            // tag. toggleLock takes the index from here rather than from its position argument, so
            // a recycled row points at the app it last showed.
            holder.lockSwitch.setTag(new ItemTag(position, holder.subtitle, holder.lockSwitch));
            if (app.isLocked()) {
                holder.lockSwitch.setImageResource(R.drawable.ic_lock);
                // Locked rows use this fixed color literal, the same one toggleLock applies, while
                // unlocked rows follow the theme's icon color.
                holder.lockSwitch.setColorFilter(0xFF009385);
            } else {
                holder.lockSwitch.setColorFilter(theme.getIconColor());
                holder.lockSwitch.setImageResource(R.drawable.ic_unlock);
            }
        }
    }

    protected CharSequence getStatusText(boolean isLocked, int recommend) {
        // Locked comes before the recommendation. For example, isLocked false with recommend 2
        // gives the recommend text, isLocked true with any level gives the opened text, and false
        // with 0 gives the unopen text.
        return isLocked ? activity.getResources().getText(R.string.app_lock_opened) :
                recommend > 0 ? activity.getResources().getText(R.string.app_lock_recommend_open) :
                        activity.getResources().getText(R.string.app_lock_unopen);
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no list is set, which bindItem treats as nothing to draw.
        return apps != null ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Flips the lock of the app whose index bindItem stored on the row's switch. item must be a
     * row built by getView, so that its tag is a ViewHolder.
     */
    public void toggleLock(int position, View item) {
        final ViewHolder holder = (ViewHolder) item.getTag();
        if (holder != null && holder.lockSwitch != null) {
            ItemTag tag = (ItemTag) holder.lockSwitch.getTag();
            // Does nothing unless a tag with a non-negative index, a list and an activity are all
            // present.
            if (activity != null && tag != null && tag.getIndex() > -1 && apps != null) {
                LockableApp app = apps.get(tag.getIndex());
                boolean isLocked = app.isLocked();
                Log.d("AppLockActivity", "onItemClick setState isLocked:" + isLocked + " pkg:" + app.getPackageName());
                if (isLocked) {
                    // The icon is painted from the old state, so it shows the new state: an app
                    // that was locked gets the unlock icon.
                    tag.getLockIcon().setImageResource(R.drawable.ic_unlock);
                    tag.getLockIcon().setColorFilter(theme.getIconColor());
                } else {
                    tag.getLockIcon().setImageResource(R.drawable.ic_lock);
                    tag.getLockIcon().setColorFilter(0xFF009385);
                }
                app.setLocked(!isLocked);
                if (tag.getSubtitleView() != null)
                    tag.getSubtitleView().setText(getStatusText(app.isLocked(),app.getRecommendLevel()));
                // Reports the new state, the inverse of the isLocked read above, under the stored
                // index.
                activity.onCheckChanged(tag.getIndex(), !isLocked);
            }
        }
    }


    public void setApps(ArrayList<LockableApp> apps) {
        this.apps = apps;
        // Redraws every row from the new list.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView lockSwitch;
    }

    /**
     * Row state kept on the lock switch, so that a toggle can update its row without binding it
     * again.
     */
    private class ItemTag {
        int index;
        TextView subtitleView;
        ImageView lockIcon;

        public ItemTag(int index, TextView subtitleView, ImageView lockIcon) {
            this.index = index;
            this.subtitleView = subtitleView;
            this.lockIcon = lockIcon;
        }

        public int getIndex() {
            return index;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }
    }

}
