/*
 * Shows notes in a RecyclerView, with optional header and footer views placed around them.
 * Positions run headers first, then notes, then footers, and getItemViewType tags them 111, 333
 * and 222. onCreateViewHolder builds an empty FrameLayout holder for headers and footers or
 * inflates a card for notes, and onBindViewHolder maps each position back to its list. Note cards
 * show the decrypted text and a formatted date, a check mark from the SelectionManager, and theme
 * colors loaded by refreshColors. Clicks and long clicks go to an ItemClickListener with the
 * layout position.
 */
package com.alsatec.plugin.notes.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.listener.ItemClickListener;
import com.alsatec.plugin.notes.utils.AnalyticsUtils;
import com.alsatec.plugin.notes.utils.SelectionManager;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.utils.FormatUtils;

import crypto.text.cipher.TextCipher;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * setNotes stores the list by reference, and changes show only after refreshData or reloadData
     * rebinds the rows.
     */
    List<Note> notes = new ArrayList<>();
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ThemeColor bodyBgColor;
    private ThemeColor subtitleColor;
    private ThemeColor titleColor;
    private SelectionManager selectionManager;

    public NotesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d("PrivacyNotesAdapter", "onCreateViewHolder: type=" + type);

        RecyclerView.ViewHolder viewHolder;
        // Only type 333 gets the note card. Header (111) and footer (222) positions share an empty
        // FrameLayout, and their content is attached later in prepareHeaderFooter.
        if (type == 333) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_display_list_item, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            FrameLayout base = new FrameLayout(viewGroup.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            base.setLayoutParams(params);
            viewHolder = new HeaderFooterViewHolder(base);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // 如果位置小于Header的数量，证明是Header视图，这样的视图我们放的是什么，就显示什么
        Log.d("PrivacyNotesAdapter", "onBindViewHolder: position=" + i);

        // With 1 header, 3 notes and 1 footer: position 0 is the header, positions 1 to 3 are
        // notes 0 to 2, and position 4 is footer 4 - 3 - 1 = 0.
        if (i < headers.size()) {
            // 获取我们放进来的Header
            View header = headers.get(i);
            prepareHeaderFooter((HeaderFooterViewHolder) viewHolder, header);
        } else if (i >= headers.size() + notes.size()) {
            // 如果位置大于Header的数量+数据的数量，证明是Footer视图，同样把放进来的Footer显示出来
            View footer = footers.get(i - notes.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) viewHolder, footer);
        } else {
            // The note index is the position minus the header count, while updateSelection
            // receives the raw adapter position.
            bindNoteItem(( ItemViewHolder) viewHolder, i - headers.size());
            (( ItemViewHolder) viewHolder).bindNote(notes.get(i - headers.size()));
            ((ItemViewHolder) viewHolder).updateSelection(i);
            ((ItemViewHolder) viewHolder).applyColors();
        }

    }

    @Override
    public int getItemCount() {
        // Headers and footers are always counted, so an empty notes list still shows them.
        return headers.size() + notes.size() + footers.size();
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View view) {
        Log.d("PrivacyNotesAdapter", "prepareHeaderFooter: vh.base.getChildCount()=" + vh.container.getChildCount());

        // A View can have only one parent, so it is first detached from the container that held it
        // in an earlier bind; removeAllViews empties that old container completely.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // Clearing the recycled container keeps it holding exactly one child.
        vh.container.removeAllViews();
        vh.container.addView(view);
    }

    private void bindNoteItem(final ItemViewHolder holder, int pos) {

    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return 111;
        } else if (position >= headers.size() + notes.size()) {
            return 222;
        }
        return 333;
    }

    /**
     * 增加一个Header
     */
    public void addHeader(View header) {
        // Adding the same View again is ignored. Headers come first, so a new header lands at
        // adapter position headers.size() - 1; for example, the second header goes to position 1.
        if (!headers.contains(header)) {
            headers.add(header);
            notifyItemInserted(headers.size() - 1);
        }
    }

    /**
     * Must run at least once before applyColors has anything to apply; until then the three colors
     * are null and cards keep their layout colors. notifyDataSetChanged rebinds every row so each
     * card picks up the new values.
     */
    public void refreshColors() {
        ThemeManager tm = ThemeManager.getInstance(context);
        titleColor = tm.getThemeColor(ColorType.ITEM_TITLE_COLOR);
        subtitleColor = tm.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        bodyBgColor = tm.getThemeColor(ColorType.BODY_BG_COLOR);
        notifyDataSetChanged();
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    public void reloadData() {
        notifyDataSetChanged();
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private CardView cardLayout;
        private ImageView checkImage;
        private TextView detailText;
        private TextView dateText;

        /**
         * Remembers the last ThemeColor applied to each view, so a recycled card that already
         * shows the current color skips the setter calls.
         */
        private ThemeColor cardColor;
        private ThemeColor detailColor;
        private ThemeColor dateColor;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            cardLayout = (CardView) itemView.findViewById(R.id.list_item_layout);
            checkImage = (ImageView) itemView.findViewById(R.id.choosed_imag);
            detailText = (TextView) itemView.findViewById(R.id.detail_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
        }

        public void bindNote(Note note) {

            // The stored detail is decrypted on every bind, with a new cipher created for each
            // call.
            String detail = TextCipher.create("Key", "Salt", new byte[16]).decrypt(note.getDetail());

            detailText.setText(detail);
            long date = note.getDate();
            String dateStr = FormatUtils.formatDateTime(context, date);
            dateText.setText(dateStr);
        }

        public void updateSelection(int pos) {
            // The check mark shows only in selection mode and only for a selected position.
            // selectionManager must be set before any note is bound.
            boolean selected = selectionManager.isSelectionMode()
                    && selectionManager.isSelected(pos);
            checkImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition counts headers, so the listener receives the adapter position,
                // not the index into notes. Both analytics events are logged only when a listener
                // is set.
                itemClickListener.onItemClick(v, getLayoutPosition());
                AnalyticsUtils.logEvent(context,"notes_view_item", "mode","item_view_counts");
                AnalyticsEventLogger.logEvent(context,"notes_view_item", "mode","item_view_counts");
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returns true even when no listener is set, so every long press is consumed and no
            // click follows it.
            return true;
        }


        public void applyColors() {
            // Each color is applied only when it has been loaded and differs, by equals, from what
            // this card already shows.
            if (bodyBgColor != null && !bodyBgColor.equals(cardColor)) {
                cardLayout.setCardBackgroundColor(bodyBgColor.getColor());
                cardColor = bodyBgColor;
            }
            if (titleColor != null && !titleColor.equals(detailColor)) {
                detailText.setTextColor(titleColor.getColor());
                detailColor = titleColor;
            }
            if (subtitleColor != null && !subtitleColor.equals(dateColor)) {
                dateText.setTextColor(subtitleColor.getColor());
                dateColor = subtitleColor;
            }
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
