/*
 * Lists private files in a RecyclerView under a single header row that the caller supplies, so
 * adapter position 0 is the header and position p shows items[p - 1]. Selection is kept as a list
 * of PrivacyFile objects, not positions, and selectItem, deselectItem and isSelected take data
 * indices. updateSelectionMode shows check boxes exactly when that list is non-empty and redraws
 * all rows. Row clicks report data indices to an OnItemSelectListener. Theme colours are loaded by
 * refreshColors and copied onto rows when they are bound.
 */
package com.alsatec.privacyfile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.callback.OnItemSelectListener;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.privacyfile.view.MaterialCheckBox;
import com.alsatec.privacyfile.view.PrivacySearchView;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部视图的隐私文件列表适配器
 *
 */
public class PrivacyFileDetailAdapter extends RecyclerView.Adapter {


    private Context context;

    private OnItemSelectListener itemClickListener;

    //主题颜色
    private ThemeColor itemTitleColor;
    private ThemeColor itemSubTitleColor;
    private ThemeColor widgetColor;

    /**
     * The caller's list is held by reference, not copied; while it is null the adapter shows no
     * rows at all, not even the header.
     */
    private List<PrivacyFile> items;

    //默认不处于多选模式
    private boolean selectionMode = false;

    /**
     * Holds file objects, so contains and remove rely on PrivacyFile.equals; release sets it to
     * null.
     */
    private List<PrivacyFile> selectedItems;

    /**
     * Must be set before the first layout, and must be a ViewGroup because HeaderViewHolder casts
     * it.
     */
    private View headerView;

    private PrivacySearchView.OnQueryListener queryListener;

    public PrivacyFileDetailAdapter(Context context, PrivacySearchView.OnQueryListener queryListener) {
        this.context = context;
        this.selectedItems = new ArrayList<>();
        this.queryListener = queryListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        //10 为头部视图类型
        if (viewType == 10) {
            holder = new HeaderViewHolder(headerView);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_file_list_item_detail, parent, false);
            holder = new DetailViewHolder(root);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder mHolder = (DetailViewHolder) holder;
            // Shifts past the header: adapter position 1 shows items[0], position 2 shows
            // items[1].
            mHolder.bindFile(items.get(position - 1));
            mHolder.updateSelection(position - 1);
            mHolder.applyColors();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so three files give four rows.
        return items == null ? 0 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        //第一个位置是头部视图
        if (position == 0) {
            return 10;
        } else {
            return 110;
        }
    }

    /**
     * Mode follows the selection list: one or more selected files turn check boxes on, none or a
     * released list turn them off; every row is then rebound.
     */
    public void updateSelectionMode() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            selectionMode = true;
        } else {
            selectionMode = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps any existing selection and calls no notify method, so the caller must refresh the
     * view.
     */
    public void setItems(List<PrivacyFile> listItems) {
        selectionMode = false;
        items = listItems;
    }

    /**
     * position is a data index, not an adapter position; the isSelected check stops the same file
     * being added twice, and nothing happens after release.
     */
    public void selectItem(int position) {
        if (selectedItems != null && !isSelected(position)) {
            selectedItems.add(items.get(position));
        }
    }

    public void deselectItem(int position) {
        if (selectedItems != null && isSelected(position)) {
            selectedItems.remove(items.get(position));
        }
    }

    /**
     * Resets state only, with no notify, so visible check boxes stay until the next rebind or
     * updateSelectionMode.
     */
    public void clearSelection() {
        if (selectedItems != null)
            selectedItems.clear();
        selectionMode = false;
    }

    public boolean isSelected(int position) {
        // Returns false when nothing is selected or after release; otherwise it looks up the file
        // at that data index in the selection list.
        return selectedItems == null || selectedItems.isEmpty() ? false : selectedItems.contains(items.get(position));
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<PrivacyFile> getSelectedItems() {
        return selectedItems;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void refreshColors() {
        ThemeManager themeManager = ThemeManager.getInstance(context);
        itemTitleColor = themeManager.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        itemSubTitleColor = themeManager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        widgetColor = themeManager.getThemeColor(ColorType.WIDGET_COLOR);

        notifyDataSetChanged();
    }

    /**
     * After this, getSelectedItems returns null and the select, deselect and isSelected calls do
     * nothing or return false.
     */
    public void release() {
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
    }

    /**
     * Needs no binding; onBindViewHolder acts only on DetailViewHolder, so the header view keeps
     * whatever content the caller gave it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup headerContainer;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            headerContainer = (ViewGroup) headerView;
        }

    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView title;
        private TextView details;
        private MaterialCheckBox checkBox;
        private ImageView actionIcon;

        private ThemeColor appliedTitleColor;
        private ThemeColor appliedIconColor;
        private ThemeColor appliedWidgetColor;

        public DetailViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.privacy_file_icon);
            title = (TextView) itemView.findViewById(R.id.privacy_file_title);
            details = (TextView) itemView.findViewById(R.id.privacy_file_details);
            checkBox = (MaterialCheckBox) itemView.findViewById(R.id.privacy_file_check);
            actionIcon = (ImageView) itemView.findViewById(R.id.privacy_file_action);
            // This list never shows the expand arrow.
            actionIcon.setVisibility(View.GONE);
        }

        public void bindFile(PrivacyFile privacyFile) {

            // -1 means no icon was found, so a recycled row keeps its previous image.
            int fileIcon = PrivacyFileHelper.getFileIconRes(context, privacyFile.getTitle());
            if (fileIcon != -1) {
                icon.setImageResource(fileIcon);
            }
            title.setText(privacyFile.getTitle());
            String detailName = FormatUtils.formatDateTime(context, privacyFile.getDate())
                    + "  " + PrivacyFileHelper.getSizeLabel(context, privacyFile.getSize());
            details.setText(detailName);
        }

        /**
         * position is a data index; visibility follows selectionMode, and the tick follows
         * membership in selectedItems.
         */
        public void updateSelection(int position) {
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            if (selectedItems != null && selectedItems.contains(items.get(position))) {
                checkBox.setChecked(true, false);
            } else {
                checkBox.setChecked(false, false);
            }
        }

        public void applyColors() {
            if (itemTitleColor != null && !itemTitleColor.equals(appliedTitleColor)) {
                title.setTextColor(itemTitleColor.getColor());
                appliedTitleColor = itemTitleColor;
            }
            // appliedIconColor caches the sub-title colour, which is used for both the icon tint
            // and the details text.
            if (itemSubTitleColor != null && !itemSubTitleColor.equals(appliedIconColor)) {
                icon.getDrawable().setColorFilter(itemSubTitleColor.getColor(), PorterDuff.Mode.DST_IN);
                details.setTextColor(itemSubTitleColor.getColor());

                appliedIconColor = itemSubTitleColor;
            }

            if (widgetColor != null && !widgetColor.equals(appliedWidgetColor)) {
                checkBox.setCheckedColor(widgetColor.getColor());
                appliedWidgetColor = widgetColor;
            }

        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Converts to a data index by subtracting the header, so layout position 1 reports
                // 0.
                itemClickListener.onItemSelected(v, getLayoutPosition() - 1);
            }
        }

    }
}
