/*
 * Shows a list of plugins as cards, each with a title, a description, an icon and an optional
 * poster image, and reports which plugin was tapped. The caller fills the list through setItems,
 * passes theme colors through applyTheme and registers a click listener; RecyclerView then creates
 * and binds one holder per visible row. Images are fetched by path through one Glide request
 * manager shared by all holders. Each holder remembers the colors it last applied, so rebinding
 * only changes what the theme changed. ItemSpacingDecoration spaces the cards vertically.
 */
package com.alsatec.privatesystem.plugin.adapter;

import android.content.Context;
import android.graphics.Rect;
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

public class NewPluginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and refilled in place; rows are read from it by position when they are
     * bound.
     */
    private ArrayList<PluginItem> items = new ArrayList<>();
    private OnNewPluginClickListener listener;
    /**
     * Created once per adapter from the context passed in, so its image loads follow that
     * context's lifecycle.
     */
    private RequestManager glideManager;

    /**
     * These stay null until applyTheme runs; while they are null, rows keep the colors from their
     * layout.
     */
    private ThemeColor titleColor;
    private ThemeColor subTitleColor;
    private ThemeColor bodyBgColor;

    public NewPluginAdapter(Context context) {
        initGlide(context);
    }

    /**
     * Only the first call creates the manager; a later call with another context keeps the
     * existing one.
     */
    public void initGlide(Context context) {
        if (glideManager == null) {
            glideManager = Glide.with(context);
        }
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't reach the rows. No change notification is sent here, so the visible rows show the new
     * items only once the RecyclerView is notified.
     */
    public void setItems(List<PluginItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Reads the three colors and then rebinds every row through notifyDataSetChanged, which is how
     * the new colors reach holders already on screen.
     */
    public void applyTheme(ThemeManager themeManager) {
        titleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        subTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        bodyBgColor = themeManager.getThemeColor(ColorType.BODY_BG_COLOR);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnNewPluginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_manager_new_item_layout, parent, false);
        return new NewPluginItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewPluginItemHolder) holder).bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NewPluginItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView card;
        private ImageView icon;
        private ImageView poster;
        private TextView titleView;
        private TextView describeView;

        private PluginItem item;

        /**
         * Colors last pushed into this row's views; a recycled holder keeps them, so applyColors
         * can skip the ones that haven't changed.
         */
        private ThemeColor appliedTitleColor;
        private ThemeColor appliedSubTitleColor;
        private ThemeColor appliedBodyBgColor;

        public NewPluginItemHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a CardView, since its background is set through the
            // card API.
            card = (CardView) itemView;
            poster = (ImageView) itemView.findViewById(R.id.plugin_item_poster);
            icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.plugin_item_title);
            describeView = (TextView) itemView.findViewById(R.id.plugin_item_describe);

            itemView.setOnClickListener(this);
        }

        public void bind(PluginItem pluginItem, int pos) {
            item = pluginItem;
            titleView.setText(pluginItem.getTitle());
            // An empty or missing description falls back to the title, so the second line is never
            // left blank.
            if (TextUtils.isEmpty(pluginItem.getDescribe())) {
                describeView.setText(pluginItem.getTitle());
            } else {
                describeView.setText(pluginItem.getDescribe());
            }
            // Loads the icon from its trimmed path; the launcher icon shows while it loads, and
            // the original source data is cached on disk.
            glideManager.load(pluginItem.getIconPath().trim())
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(icon);

            final String posterPath = pluginItem.getPosterPath().trim();
            if (!TextUtils.isEmpty(posterPath)) {
                // only the first of the comma separated posters is shown
                final String[] paths = posterPath.split(",");
                // For "a.jpg,b.jpg" this is "a.jpg"; a path without commas is used whole.
                String postPath = paths[0];
                glideManager.load(postPath)
                        .placeholder(R.drawable.ic_plugin_poster_default)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(poster);
                poster.setVisibility(View.VISIBLE);
            } else {
                // A blank poster path hides the poster so that its space collapses.
                poster.setVisibility(View.GONE);
            }

            applyColors();
        }

        private void applyColors() {
            // A color is applied only when the theme supplied one and it differs from what this
            // row last got, for example after applyTheme swaps in a new title color.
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
            // Reports the item from the latest bind of this row; the listener is read at click
            // time, so one set after binding still receives clicks.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    public interface OnNewPluginClickListener {
        void onItemClick(PluginItem pluginItem);
    }

    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 16;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter positions start at zero, so adding one makes the last row's value equal the
            // count: with 5 items the last row gives 4 + 1 = 5 and gets spacing above and below,
            // while other rows get it only above.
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
