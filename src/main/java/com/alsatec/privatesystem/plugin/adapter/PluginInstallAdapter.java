/*
 * Lists installed plugins as cards with a title, a description, an icon and a marker for plugins
 * whose available version is newer than the installed one, and reports taps through a listener.
 * Rows come from setItems and colors from applyTheme; RecyclerView creates and binds one holder
 * per visible row. A row's icon comes from the package manager when the plugin's package is
 * present on the device, and otherwise from its icon path through a Glide request manager shared
 * by all holders. Each holder remembers the colors it last applied, and ItemOffsetDecoration
 * spaces the cards vertically.
 */
package com.alsatec.privatesystem.plugin.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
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

public class PluginInstallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PluginItem> items = new ArrayList<>();
    private RequestManager glideManager;
    /**
     * Used to look up the icon of each plugin's installed package; it comes from the constructor's
     * context unless setPackageManager replaces it.
     */
    private PackageManager packageManager;
    private OnInstallItemClickListener listener;

    private ThemeColor titleColor;
    private ThemeColor subTitleColor;
    private ThemeColor bodyBgColor;

    public PluginInstallAdapter(Context context) {
        initGlide(context);
        setPackageManager(context.getPackageManager());
    }

    /**
     * Only the first call creates the manager; later calls keep it even when they pass another
     * context.
     */
    public void initGlide(Context context) {
        if (glideManager == null) {
            glideManager = Glide.with(context);
        }
    }

    public void setPackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Copies the caller's list into the adapter's own list, replacing the previous rows; no change
     * notification is sent here.
     */
    public void setItems(List<PluginItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Rebinding every row is what carries the new colors to holders already on screen.
     */
    public void applyTheme(ThemeManager themeManager) {
        titleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        subTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        bodyBgColor = themeManager.getThemeColor(ColorType.BODY_BG_COLOR);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnInstallItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.plugin_manager_install_item_layout, parent, false);
        return new InstallItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InstallItemHolder) holder).bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class InstallItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView card;
        private ImageView icon;
        private ImageView newVersionTag;
        private TextView titleView;
        private TextView describeView;

        private PluginItem item;

        /**
         * The colors this recycled row last received, compared against the adapter's current ones
         * in applyColors.
         */
        private ThemeColor appliedTitleColor;
        private ThemeColor appliedSubTitleColor;
        private ThemeColor appliedBodyBgColor;

        public InstallItemHolder(View itemView) {
            super(itemView);
            // The layout root must be a CardView, because the background is set through the card
            // API.
            card = (CardView) itemView;
            icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.plugin_item_title);
            describeView = (TextView) itemView.findViewById(R.id.plugin_item_describe);
            newVersionTag = (ImageView) itemView.findViewById(R.id.plugin_item_new_version_tag);
            itemView.setOnClickListener(this);
        }

        public void bind(PluginItem pluginItem, int pos) {
            item = pluginItem;
            titleView.setText(pluginItem.getTitle());
            // An empty description falls back to the title, so the second line always has text.
            if (TextUtils.isEmpty(pluginItem.getDescribe())) {
                describeView.setText(pluginItem.getTitle());
            } else {
                describeView.setText(pluginItem.getDescribe());
            }
            boolean setIconSuccess = false;
            try {
                // This succeeds only when a package with this name is present on the device; the
                // app's own icon is then shown instead of the one at the icon path.
                Drawable drawable = packageManager.getApplicationIcon(pluginItem.getPackageName());
                // Cancels a load by path that this row started for an earlier item.
                Glide.clear(icon);
                icon.setImageDrawable(drawable);
                setIconSuccess = true;
            } catch (PackageManager.NameNotFoundException e) {
                // A package that isn't present leaves setIconSuccess false, so the icon is then
                // loaded from its path below.
                e.printStackTrace();
            } catch (Exception e){
                // falls back to loading the icon from its path below
            }

            if (!setIconSuccess) {
                // Fallback: loads from the trimmed icon path with the launcher icon as
                // placeholder, caching the original data on disk.
                glideManager.load(pluginItem.getIconPath().trim())
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(icon);
            }

            // For version 3 against local version 2 the marker shows; equal versions, or a newer
            // local one, hide it.
            boolean hasNewVersion = pluginItem.getVersion() > pluginItem.getLocalVersion();
            newVersionTag.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);

            applyColors();
        }

        private void applyColors() {
            // Each color is applied only when the theme supplied one and it differs from the last
            // one this recycled row received; a null color leaves the layout's color in place.
            if (titleColor != null && !titleColor.equals(appliedTitleColor)) {
                titleView.setTextColor(titleColor.getColor());
                appliedTitleColor = titleColor;
            }
            if (subTitleColor != null && !subTitleColor.equals(appliedSubTitleColor)) {
                describeView.setTextColor(subTitleColor.getColor());
                appliedSubTitleColor = subTitleColor;
            }
            if (bodyBgColor != null && !bodyBgColor.equals(appliedBodyBgColor)) {
                appliedBodyBgColor = bodyBgColor;
                card.setCardBackgroundColor(bodyBgColor.getColor());
            }
        }

        @Override
        public void onClick(View v) {
            // Sends the item from this row's latest bind; the listener is read at click time, so a
            // listener set after binding still works.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    public interface OnInstallItemClickListener {
        void onItemClick(PluginItem pluginItem);
    }

    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 16;

        public ItemOffsetDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds one to the zero-based adapter position so the last row matches the count: with
            // 3 items the last row gives 2 + 1 = 3 and gets spacing above and below, while other
            // rows get it only above.
            final int pos = parent.getChildAdapterPosition(view) + 1;
            // the last item also gets bottom spacing
            if (pos == parent.getAdapter().getItemCount()) {
                outRect.set(0, spacing, 0, spacing);
            } else {
                outRect.set(0, spacing, 0, 0);
            }
        }
    }
}
