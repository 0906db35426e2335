/*
 * Shows private files in a RecyclerView, one row per PrivacyFile. Each row has an icon, a title, a
 * date-and-size line and a bottom bar with delete, share, restore and rename buttons, which a
 * shared RecyclerAnimations expand controller opens and closes. Two sources drive selection
 * display: the adapter's own selectionMode flag decides whether check boxes or arrows show, and
 * the injected SelectionManager decides which boxes are ticked. Theme colours are read only when
 * refreshColors runs and are kept in adapter fields, which each holder copies onto its views when
 * it is bound.
 */
package com.alsatec.privacyfile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.animation.RecyclerAnimations;
import com.alsatec.privacyfile.callback.OnItemSelectListener;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.privacyfile.view.MaterialCheckBox;
import com.alsatec.privacyfile.view.SelectionManager;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私文件展示列表的适配器
 */
public class PrivacyFileAdapter extends RecyclerView.Adapter<PrivacyFileAdapter.PrivacyFileViewHolder> {

    private Context context;
    /**
     * Must be set before the first bind, because updateSelection calls it without a null check.
     */
    private SelectionManager selectionController;


    /**
     * May be null; clicks on the arrow area still toggle expansion, but all other clicks then do
     * nothing.
     */
    private OnItemSelectListener itemClickListener;

    //主题颜色
    private ThemeColor itemTitleColor;
    /**
     * All six stay null until refreshColors runs, and applyColors skips any null one, so rows keep
     * their layout colours until then.
     */
    private ThemeColor itemSubTitleColor;
    private ThemeColor iconColor;
    private ThemeColor widgetColor;
    private ThemeColor dividerColor;
    private ThemeColor activityBgColor;

    /**
     * Created once and never reassigned; setItems copies into it and getItems hands out this same
     * list, so outside edits change the adapter's data without any notify.
     */
    private List<PrivacyFile> items = new ArrayList<>();

    //默认不处于多选模式
    private boolean selectionMode = false;


    //只允许同时展开一个条目
    private RecyclerAnimations.SingleExpandController<PrivacyFileViewHolder> expandController = new RecyclerAnimations.SingleExpandController<>();

    public PrivacyFileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PrivacyFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_file_list_item, parent, false);
        return new PrivacyFileViewHolder(root);
    }

    @Override
    public void onBindViewHolder(PrivacyFileViewHolder holder, int position) {
        // Content is bound before colours, so the icon drawable that bindFile just set is the one
        // applyColors can tint.
        holder.bindFile(items.get(position));
        holder.applyColors();
        holder.updateSelection(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void refreshColors() {
        // Re-reads the current theme values, then rebinds every row so applyColors runs against
        // them; a row whose cached colour equals the new one skips that view update.
        ThemeManager themeManager = ThemeManager.getInstance(context);
        itemTitleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        itemSubTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        activityBgColor = themeManager.getThemeColor(ColorType.ACTIVITY_BG_COLOR);
        widgetColor = themeManager.getThemeColor(ColorType.WIDGET_COLOR);
        iconColor = themeManager.getThemeColor(ColorType.ICON_COLOR);
        dividerColor = themeManager.getThemeColor(ColorType.DIVIDER_COLOR);

        notifyDataSetChanged();
    }

    /**
     * Clears the selection-mode flag and copies listItems into the owned list, but calls no notify
     * method, so the screen changes only on a later notify such as refreshColors or
     * enter/exitSelectionMode.
     */
    public void setItems(List<PrivacyFile> listItems) {
        selectionMode = false;
        if (items != null) {
            items.clear();
            items.addAll(listItems);
        }
    }

    public void setSelectionController(SelectionManager selectionController) {
        this.selectionController = selectionController;
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinding all rows makes each one show its check box and hide its arrow; which boxes are
     * ticked still comes from the SelectionManager.
     */
    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }


    public void closeExpanded(RecyclerView recyclerView) {
        expandController.closeExpanded(recyclerView);
    }

    /**
     * Returns null only for an empty list; otherwise an index outside 0..size-1 (for example 3
     * with three items) throws IndexOutOfBoundsException.
     */
    public PrivacyFile getItem(int index) {
        return (items == null || items.isEmpty()) ? null : items.get(index);
    }

    public List<PrivacyFile> getItems() {
        return items;
    }

    public void release() {

    }

    /**
     * One row's views, acting as the target for its clicks, long clicks and expansion; the
     * applied* fields remember the ThemeColor each view last received, so rebinding with an
     * unchanged theme does no restyling.
     */
    public class PrivacyFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, RecyclerAnimations.ExpandableViewHolder {
        private LinearLayout selectedBottomLayout;
        private ImageView icon;
        private ImageView actionIcon;
        private View actionLayout;
        private TextView title;
        private TextView details;
        private MaterialCheckBox checkBox;

        private ImageView deleteButton;
        private ImageView shareButton;
        private ImageView restoreButton;
        private ImageView renameButton;
        private View separator;


        private ThemeColor appliedTitleColor;
        private ThemeColor appliedSubTitleColor;
        private ThemeColor appliedIconColor;
        private ThemeColor appliedWidgetColor;
        private ThemeColor appliedBgColor;
        private ThemeColor appliedDividerColor;

        /**
         * The row takes clicks and long clicks, and the arrow area and all four bar buttons share
         * the same onClick, which tells them apart by view id.
         */
        public PrivacyFileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            selectedBottomLayout = (LinearLayout) itemView.findViewById(R.id.selected_bottom_layout);
            icon = (ImageView) itemView.findViewById(R.id.privacy_file_icon);
            actionIcon = (ImageView) itemView.findViewById(R.id.privacy_file_action);
            actionLayout = itemView.findViewById(R.id.privacy_file_action_layout);
            actionLayout.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.privacy_file_title);
            details = (TextView) itemView.findViewById(R.id.privacy_file_details);
            checkBox = (MaterialCheckBox) itemView.findViewById(R.id.privacy_file_check);
            separator = itemView.findViewById(R.id.list_item_seperator);

            deleteButton = (ImageView) itemView.findViewById(R.id.select_bottom_delete);
            deleteButton.setOnClickListener(this);
            shareButton = (ImageView) itemView.findViewById(R.id.select_bottom_share);
            shareButton.setOnClickListener(this);
            restoreButton = (ImageView) itemView.findViewById(R.id.select_bottom_restore);
            restoreButton.setOnClickListener(this);
            renameButton = (ImageView) itemView.findViewById(R.id.select_bottom_rename);
            renameButton.setOnClickListener(this);
        }

        public void bindFile(PrivacyFile privacyFile) {
            // -1 means no icon was found for the title; the view then keeps its previous image,
            // which for a recycled holder belongs to an earlier row.
            int fileIcon = PrivacyFileHelper.getFileIconRes(context, privacyFile.getTitle());
            if (fileIcon != -1) {
                icon.setImageResource(fileIcon);
            }
            title.setText(privacyFile.getTitle());
            // Result is the formatted date, two spaces, then the size label from
            // PrivacyFileHelper.
            String detailName = FormatUtils.formatDateTime(context, privacyFile.getDate())
                    + "  " + PrivacyFileHelper.getSizeLabel(context, privacyFile.getSize());
            details.setText(detailName);
        }

        /**
         * The same adapter position serves as the key for the expand marker and for the
         * SelectionManager lookup, which works because this list has no header offset.
         */
        public void updateSelection(int position) {
            //标记需要展开的View
            expandController.bindExpanded(this, position);

            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            //当处于多选模式下展开不展开箭头.单击展开
            actionIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);

            // 处于多选模式  并且 选中了当前条目  勾选
            boolean isChecked = selectionController.isSelectionMode() && selectionController.isItemSelected(position);
            checkBox.setChecked(isChecked, false);
        }

        /**
         * Each block runs only when the adapter colour is non-null and differs from the one this
         * holder last applied, then records it.
         */
        public void applyColors() {
            if (activityBgColor != null && !activityBgColor.equals(appliedBgColor)) {
                selectedBottomLayout.setBackgroundColor(activityBgColor.getColor());
                appliedBgColor = activityBgColor;
            }
            if (itemTitleColor != null && !itemTitleColor.equals(appliedTitleColor)) {
                title.setTextColor(itemTitleColor.getColor());
                appliedTitleColor = itemTitleColor;
            }

            if (itemSubTitleColor != null && !itemSubTitleColor.equals(appliedSubTitleColor)) {
                details.setTextColor(itemSubTitleColor.getColor());
                // DST_IN keeps the icon's own pixels and scales their alpha by the colour's alpha,
                // so only the colour's transparency affects the icon.
                icon.getDrawable().setColorFilter(itemSubTitleColor.getColor(), PorterDuff.Mode.DST_IN);
                appliedSubTitleColor = itemSubTitleColor;
            }

            if (widgetColor != null && !widgetColor.equals(appliedWidgetColor)) {
                checkBox.setCheckedColor(widgetColor.getColor());
                appliedWidgetColor = widgetColor;
            }
            if (iconColor != null && !iconColor.equals(appliedIconColor)) {
                deleteButton.setColorFilter(iconColor.getColor());
                shareButton.setColorFilter(iconColor.getColor());
                restoreButton.setColorFilter(iconColor.getColor());
                renameButton.setColorFilter(iconColor.getColor());

                appliedIconColor = iconColor;
            }
            if (dividerColor != null && !dividerColor.equals(appliedDividerColor)) {
                separator.setBackgroundColor(dividerColor.getColor());
                appliedDividerColor = dividerColor;
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The arrow area only toggles expansion and returns early, so the listener never sees
            // this click.
            if (id == R.id.privacy_file_action_layout) {
                expandController.toggle(this);
                separator.setVisibility(View.VISIBLE);
                return;
            }
            // Any other click, whether on the row or a bar button, reaches the listener with the
            // clicked view so it can tell actions apart by id.
            if (itemClickListener != null) {
                // A plain row click first collapses this row's bar and hides its separator.
                if (id == R.id.privacy_file_list_item) {
                    expandController.collapse(this, true);
                    separator.setVisibility(View.GONE);
                }
                // Layout position is used directly as the data index, since no header shifts
                // positions here.
                itemClickListener.onItemSelected(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            expandController.onViewDetached(this);
            if (itemClickListener != null) {
                itemClickListener.onItemLongClicked(v, getLayoutPosition());
            }
            // Consumed, so the click handler does not run when the finger lifts and toggle the
            // row just selected back off.
            return true;
        }

        @Override
        public View getExpandView() {
            return selectedBottomLayout;
        }

        /**
         * Changes only the arrow image, up when expanded and down when collapsed; the bar itself
         * is the view returned by getExpandView.
         */
        @Override
        public void setExpanded(boolean expanded) {
            //修改箭头
            int expandIcon = expanded ? R.drawable.ic_expand_up : R.drawable.ic_expand_down;
            actionIcon.setImageResource(expandIcon);
        }
    }
}
