/*
 * Shows two sections in one list, installed plugins and then new ones, each led by a title row,
 * and reports which plugin was tapped. setInstalledItems and setNewItems copy their lists and
 * rebuild a flat display list in which a placeholder PluginItem with a negative id stands for each
 * section title. getItemViewType maps negative ids to title rows and all other ids to plugin rows.
 * Plugin rows take their icon from the package manager when the package is present, otherwise from
 * a path through a shared Glide request manager, and show a poster only for plugins that aren't
 * installed. Theme colors from applyTheme are cached per holder, release drops the package and
 * image managers, and SectionItemDecoration sets the gaps between rows.
 */
package com.alsatec.privatesystem.plugin.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PluginListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // negative ids mark the section header rows
    private static final Long INSTALLED_HEADER_ID = -1L;
    private static final Long NEW_HEADER_ID = -2L;

    /**
     * The source lists are kept apart; displayItems is rebuilt from them in order and is the only
     * list the RecyclerView reads.
     */
    private ArrayList<PluginItem> installedItems = new ArrayList<>();
    private ArrayList<PluginItem> newItems = new ArrayList<>();
    private ArrayList<PluginItem> displayItems = new ArrayList<>();

    private RequestManager glideManager;
    private PackageManager packageManager;
    private OnPluginItemClickListener listener;

    private ThemeColor iconColor;
    private ThemeColor itemTitleColor;
    private ThemeColor itemSubTitleColor;
    private ThemeColor bodyBgColor;

    public PluginListAdapter(Context context) {
        initGlide(context);
        setPackageManager(context.getPackageManager());
    }

    public void initGlide(Context context) {
        if (glideManager == null) {
            glideManager = Glide.with(context);
        }
    }

    public void setPackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Replaces the installed section and rebuilds the combined list; no change notification is
     * sent here.
     */
    public void setInstalledItems(List<PluginItem> items) {
        installedItems.clear();
        installedItems.addAll(items);
        rebuildDisplayItems();
    }

    public void setNewItems(List<PluginItem> newItems) {
        this.newItems.clear();
        this.newItems.addAll(newItems);
        rebuildDisplayItems();
    }

    public void setOnItemClickListener(OnPluginItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the installed header, the installed items, the new header and the new items, leaving
     * out any empty section together with its header. With 2 installed and 3 new plugins the list
     * holds 7 rows: a header, 2 items, a header and 3 items. With no installed plugins, the new
     * header lands at position 0.
     */
    public void rebuildDisplayItems() {
        displayItems.clear();
        if (!installedItems.isEmpty()) {
            PluginItem header = new PluginItem();
            header.setId(INSTALLED_HEADER_ID);
            displayItems.add(header);
            displayItems.addAll(installedItems);
        }

        if (!newItems.isEmpty()) {
            PluginItem header = new PluginItem();
            header.setId(NEW_HEADER_ID);
            displayItems.add(header);
            displayItems.addAll(newItems);
        }
    }

    /**
     * Rebinding all rows is how holders already on screen get the new colors.
     */
    public void applyTheme(ThemeManager themeManager) {
        iconColor = themeManager.getThemeColor(ColorType.ICON_COLOR);
        itemTitleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        itemSubTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        bodyBgColor = themeManager.getThemeColor(ColorType.BODY_BG_COLOR);
        notifyDataSetChanged();
    }

    /**
     * Call only once rows are no longer being bound, since bind reads both fields cleared here;
     * onDestroy stops the manager's pending image requests.
     */
    public void release() {
        packageManager = null;
        glideManager.onDestroy();
        glideManager = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is a section title and 1 is a plugin row, matching getItemViewType.
        switch (viewType) {
            case 0:
                View titleLayout = inflater.inflate(R.layout.plugin_manager_title_layout, parent, false);
                viewHolder = new TitleHolder(titleLayout);
                break;
            case 1:
                View itemLayout = inflater.inflate(R.layout.plugin_manager_item_layout, parent, false);
                viewHolder = new PluginItemHolder(itemLayout);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the bind, so a title row never reads a plugin here.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).bind(position);
        } else if (holder instanceof PluginItemHolder) {
            PluginItem item = displayItems.get(position);
            ((PluginItemHolder) holder).bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header placeholders carry ids -1 and -2, so any negative id marks a title row.
        return displayItems.get(position).getId() < 0L ? 0 : 1;
    }

    class PluginItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private ImageView poster;
        private TextView titleView;
        private TextView describeView;

        private PluginItem item;

        private ThemeColor cachedIconColor;
        private ThemeColor cachedTitleColor;
        private ThemeColor cachedSubTitleColor;
        private ThemeColor cachedBodyBgColor;

        public PluginItemHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.plugin_item_poster);
            icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.plugin_item_title);
            describeView = (TextView) itemView.findViewById(R.id.plugin_item_describe);

            itemView.setOnClickListener(this);
        }

        public void bind(PluginItem pluginItem, int pos) {
            item = pluginItem;
            titleView.setText(pluginItem.getTitle());
            if (TextUtils.isEmpty(pluginItem.getDescribe())) {
                describeView.setText(pluginItem.getTitle());
            } else {
                describeView.setText(pluginItem.getDescribe());
            }
            boolean setIconSuccess = false;
            try {
                // This works only when the plugin's package is present on the device; Glide.clear
                // then stops an earlier path load from later replacing this icon.
                Drawable drawable = packageManager.getApplicationIcon(pluginItem.getPackageName());
                // Cancels a load by path that this row started for an earlier item.
                Glide.clear(icon);
                icon.setImageDrawable(drawable);
                setIconSuccess = true;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves setIconSuccess false, so the path load below runs.
                e.printStackTrace();
            } catch (Exception e){
                // falls back to loading the icon from its path below
            }

            if (!setIconSuccess) {
                glideManager.load(pluginItem.getIconPath().trim())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(icon);
            }

            // Installed plugins (state above zero) never show a poster; others show the first of
            // their comma separated poster paths, for example "a.jpg" from "a.jpg,b.jpg", or hide
            // it when the path is blank.
            final boolean inInstalled = pluginItem.getInstallState() > 0;
            if (inInstalled) {
                poster.setVisibility(View.GONE);
            } else {
                String posterPath = pluginItem.getPosterPath().trim();
                if (!TextUtils.isEmpty(posterPath)) {
                    String[] paths = posterPath.split(",");
                    String postPath = paths[0];
                    glideManager.load(postPath)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(poster);
                    poster.setVisibility(View.VISIBLE);
                } else {
                    poster.setVisibility(View.GONE);
                }
            }

            // Each color is set only when the theme has one and it differs from the last one this
            // recycled holder applied; a null color leaves the layout's color in place.
            if (iconColor != null && !iconColor.equals(cachedIconColor)) {
                cachedIconColor = iconColor;
            }
            if (itemTitleColor != null && !itemTitleColor.equals(cachedTitleColor)) {
                titleView.setTextColor(itemTitleColor.getColor());
                cachedTitleColor = itemTitleColor;
            }
            if (itemSubTitleColor != null && !itemSubTitleColor.equals(cachedSubTitleColor)) {
                describeView.setTextColor(itemSubTitleColor.getColor());
                cachedSubTitleColor = itemSubTitleColor;
            }
            if (bodyBgColor != null && !bodyBgColor.equals(cachedBodyBgColor)) {
                cachedBodyBgColor = bodyBgColor;
                // The background is set on the whole row view, as this layout isn't handled as a
                // card.
                itemView.setBackgroundColor(bodyBgColor.getColor());
            }
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(item);
            }

        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ThemeColor cachedTitleColor;

        public TitleHolder(View itemView) {
            super(itemView);
            // The title layout's root view is itself the TextView.
            titleView = (TextView) itemView;
        }

        public void bind(int pos) {
            PluginItem item = displayItems.get(pos);
            // The new-plugins header gets the new tab string; any other header id gets the
            // installed tab string.
            titleView.setText(item.getId() == NEW_HEADER_ID ? R.string.plugin_manager_tab_new : R.string.plugin_manager_tab_installed);

            if (itemTitleColor != null && !itemTitleColor.equals(cachedTitleColor)) {
                titleView.setTextColor(itemTitleColor.getColor());
                cachedTitleColor = itemTitleColor;
            }
        }
    }

    public interface OnPluginItemClickListener {
        void onItemClick(PluginItem pluginItem);
    }

    /**
     * Title rows are told apart by their root being a TextView, which matches TitleHolder's
     * layout.
     */
    public static class SectionItemDecoration extends RecyclerView.ItemDecoration {

        private int titleTopMargin = 20;
        private int itemTopMargin = 4;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Titles get 20 pixels above them and plugin rows get 4, before the two cases below
            // clear the offset.
            if (view instanceof TextView) {
                outRect.set(0, titleTopMargin, 0, 0);
            } else {
                outRect.set(0, itemTopMargin, 0, 0);
            }

            final int pos = parent.getChildAdapterPosition(view);

            // Position 1 is the first plugin row right after the first header, so it sits flush
            // against that header.
            if (pos == 1) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // no extra margin for the first row right below a section title
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(pos - 1);
            // The holder one layout position above is looked up; at position 0 nothing precedes
            // the row, and the pos > 0 check keeps the offset chosen above.
            if (pos > 0 && holder instanceof TitleHolder) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
    }
}
