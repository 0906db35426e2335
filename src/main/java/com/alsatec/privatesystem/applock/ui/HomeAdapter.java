/*
 * Binds one grid page of apps from the shared AppLockData list: indexes startIndex up to but not
 * including endIndex, plus an optional trailing add tile. Each tile's item view gets this adapter
 * as its click listener and the bound AppInfo as its tag. onClick then hands that AppInfo to the
 * listener set through setItemClickListener. Call setShowAddButton before the adapter is attached,
 * since it changes getItemCount and no change is notified.
 */
package com.alsatec.privatesystem.applock.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.AppInfo;
import com.alsatec.privatesystem.applock.data.AppLockData;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private String logTag = "HomeAdapter";
    private Context context;
    private int startIndex;
    private int endIndex;
    private OnItemClickListener itemClickListener = null;
    private boolean showAddButton = false;
    private ThemeColors theme;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        private RelativeLayout appItem;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.label);
            appItem = (RelativeLayout) view.findViewById(R.id.app_item);

        }
    }

    public HomeAdapter(Context context, int startIndex, int endIndex) {
        this.context = context;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        theme = ThemeManager.getThemeColors(context);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_lock_view_list_item, null);
        ItemViewHolder holder = new ItemViewHolder(view);
        // One listener, this adapter, serves every tile; each tile is told apart by its tag.
        holder.appItem.setOnClickListener(this);
        return holder;
    }

    public void bindItem(ItemViewHolder holder, int position) {
        AppInfo appinfo = null;

        // The slot just past the page's apps is the add tile; with start 8 and end 10 it is
        // position 2. The add icon and text below, and AppLockGridView's click handling, both key
        // on this fresh AppInfo having an empty label.
        if (showAddButton && position == (endIndex - startIndex)) {
            appinfo = new AppInfo();
            appinfo.setIcon(null);

        } else {
            List<AppInfo> apps = AppLockData.getInstance().getApps();
            // A position beyond the shared list's size binds nothing, so the tile keeps whatever
            // it showed before.
            if (apps.size() > startIndex + position)
                appinfo = apps.get(startIndex + position);
        }

        if (appinfo != null) {
            holder.label.setText(appinfo.getLabel());
            if (TextUtils.isEmpty(appinfo.getLabel())) {
                holder.icon.setImageResource(R.drawable.ic_addapp_new);
                holder.label.setText(R.string.applock_add);
            } else {
                holder.icon.setImageDrawable(appinfo.getIcon());
            }
            holder.appItem.setBackgroundColor(theme.getItemBackgroundColor());
            holder.label.setTextColor(theme.getTextColor());
            // The tag carries this AppInfo to onClick.
            holder.appItem.setTag(appinfo);
        }
    }

    @Override
    public int getItemCount() {
        // With start 8, end 10 and the add tile shown there are three tiles; without the add tile
        // there are two.
        return showAddButton ? (endIndex - startIndex) + 1 : (endIndex - startIndex);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (AppInfo) v.getTag());
        }
    }

    public void setShowAddButton(boolean showAdd) {
        this.showAddButton = showAdd;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AppInfo info);
    }

}
