/*
 * Supplies the rows of the settings list: up to four entries, each with an icon, a title and an
 * arrow, colored from the current theme. The constructor reads the unlock mode from
 * LockModeManager once to decide between three and four rows, so a mode change needs a new
 * adapter. refreshColors copies the theme's title and icon colors into adapter fields and rebinds
 * every row. Each holder then applies those colors, skipping any it has already applied. Row taps
 * are reported by layout position to the registered OnItemClickListener.
 */
package com.alsatec.privatesystem.setting.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * Starts true, so the list shows three rows unless updateItemCountByMode sees mode 1 or 2. Any
     * mode outside 1 to 7 also keeps three rows.
     */
    private boolean useFixedCount = true;
    private List<String> titles;
    private OnItemClickListener listener;
    /**
     * Null until refreshColors runs. While it is null, rows keep the colors from the item layout.
     */
    private ThemeColor titleColor;
    private ThemeColor iconColor;
    private Context context;
    /**
     * Indexed by row position alongside titles, so both must keep the same order and length.
     */
    private int[] iconResources = new int[]{R.drawable.ic_break_in_icon, R.drawable.ic_menu_color, R.drawable.ic_menu_magics, R.drawable.ic_menu_password};
    private int arrowResource = R.drawable.ic_next;
    private int lockMode;

    public SettingAdapter(Context context) {
        this.context = context;
        String[] titleArray = new String[]{
                context.getString(R.string.peep_first_toolbar_title),
                context.getString(R.string.setting_theme),
                context.getString(R.string.setting_magic),
                context.getString(R.string.setting_modify_password)
        };

        // Called only here, so the mode read now fixes the row count for this adapter's whole
        // lifetime.
        updateItemCountByMode();
        titles = new ArrayList<String>();

        for (String title : titleArray) {
            titles.add(title);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_list_item, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        viewHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // Example: mode 2 gives 4 rows and mode 5 gives 3. With 3 rows, the title and icon at
        // position 3 are never bound.
        return useFixedCount ? 3 : titles.size();
    }

    public void refreshColors() {
        ThemeManager themeManager = ThemeManager.getInstance(context);
        titleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        iconColor = themeManager.getThemeColor(ColorType.ICON_COLOR);
        // Rebinding every row is what pushes the new colors into existing holders, because
        // applyColors runs from bindData.
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;

        private ImageView iconView;
        private TextView titleView;
        private ImageView rowArrow;

        private ThemeColor lastTitleColor;
        private ThemeColor lastIconColor;

        public ItemViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            rowArrow = (ImageView) itemView.findViewById(R.id.itme_row);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The position is read at tap time, so the reported index matches the row
                        // as it is laid out now, not as it was first bound.
                        listener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

        private void bindData(int position) {
            iconView.setBackgroundResource(iconResources[position]);
            titleView.setText(titles.get(position));
            rowArrow.setBackgroundResource(arrowResource);

            applyColors();
        }

        public void applyColors() {
            // Each holder remembers the last color object it applied and skips equal ones. A null
            // theme color leaves the previous color in place.
            if (titleColor != null && !titleColor.equals(lastTitleColor)) {
                titleView.setTextColor(titleColor.getColor());
                lastTitleColor = titleColor;
            }

            if (iconColor != null && !iconColor.equals(lastIconColor)) {
                iconView.setColorFilter(iconColor.getColor());
                lastIconColor = iconColor;
            }
        }

    }

    // Lock modes 1 and 2 show every item; modes 3 to 7 show only the first three.
    private void updateItemCountByMode() {
        lockMode = LockModeManager.getInstance().getUnlockMode(context);
        switch (lockMode) {
            case 1:
            case 2:
                useFixedCount = false;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                useFixedCount = true;
                break;
        }
    }

    /**
     * Implemented by SettingActivity, which maps each position to a screen.
     */
    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }
}
