/*
 * Supplies a fixed grid of six icon choices, pairing a title and an icon by position, and marks
 * the chosen one with a tip tinted in the accent colour. The selected position is read from
 * "PrivateSystemPrefs" when the adapter is built and written back on each tap. Then the listener
 * is told and the whole grid is rebound. A stored -1 matches no position, so no tip shows.
 */
package com.alsatec.privatesystem.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;

public class MagicAppAdapter extends RecyclerView.Adapter {
    private int selectedPosition;
    /**
     * titleResIds and iconResIds are parallel arrays indexed by adapter position. Both must hold
     * as many entries as getItemCount returns, or binding throws an index exception.
     */
    private static final int[] titleResIds;
    private static final int[] iconResIds;
    private ThemeColors theme;
    private Context context;
    private OnMagicSelectedListener listener;

    static {
        titleResIds = new int[] {R.string.setting_magic_app_name0, R.string.setting_magic_app_name1, R.string.setting_magic_app_name2,R.string.setting_magic_app_name3, R.string.setting_magic_app_name4, R.string.setting_magic_app_name5};
        iconResIds = new int[] {R.drawable.ic_launcher, R.drawable.ic_calculator, R.drawable.ic_record ,R.drawable.ic_radio, R.drawable.ic_notes, R.drawable.ic_compass};
    }

    public MagicAppAdapter(Context context) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("PrivateSystemPrefs", Context.MODE_PRIVATE);
        // Defaults to position 0 when nothing has been stored yet.
        selectedPosition = sp.getInt("magic_select_item", 0);
        theme = ThemeManager.getThemeColors(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_app_list_item, parent, false);
        return new MagicAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MagicAppViewHolder magicAppViewHolder = (MagicAppViewHolder) viewHolder;
        Log.d("MagicAppListAdapter", "onBindViewHolder: mMagicSelected:" + selectedPosition + " position:" + position);
        // The else branch must hide the tip explicitly, since a recycled holder may still show it
        // from another row.
        if (selectedPosition >= 0 && selectedPosition == position) {
            magicAppViewHolder.selectedTip.setVisibility(View.VISIBLE);
            magicAppViewHolder.selectedTip.getBackground().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        } else {
            magicAppViewHolder.selectedTip.setVisibility(View.INVISIBLE);
        }
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the theme
        // background colour.
        magicAppViewHolder.iconBackground.getBackground().setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        magicAppViewHolder.label.setText(titleResIds[position]);
        magicAppViewHolder.label.setTextColor(theme.getSecondaryTextColor());
        magicAppViewHolder.icon.setImageResource(iconResIds[position]);
    }

    @Override
    public int getItemCount() {
        // Fixed at 6 to match the two resource arrays.
        return 6;
    }

    public interface OnMagicSelectedListener {
        void onMagicSelected(int magicId);
    }

    public void setOnMagicSelectedListener(OnMagicSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each holder listens on its item's click target and maps a tap back to its position.
     */
    private class MagicAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        ImageView icon;
        ImageView selectedTip;
        FrameLayout iconBackground;
        public MagicAppViewHolder(View itemView) {
            super(itemView);
            iconBackground = (FrameLayout) itemView.findViewById(R.id.magic_app_icon_bg);
            iconBackground.setBackgroundResource(R.drawable.ic_bg_magic_app);
            icon = (ImageView) itemView.findViewById(R.id.magic_app_icon);
            label = (TextView) itemView.findViewById(R.id.magic_app_label);
            selectedTip = (ImageView) itemView.findViewById(R.id.app_selected_tip);
            selectedTip.setBackgroundResource(R.drawable.ic_theme_select);
            itemView.findViewById(R.id.magic_app_item).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition returns -1 while the holder has no position, and the bounds check
            // below drops such taps.
            int position = getLayoutPosition();
            Log.d("MagicAppListAdapter", "onClick: position:"+ position);
            if (position >= 0 && position < 6) {
                // The selection is saved first, so that the listener and the rebind both see the
                // new position. notifyDataSetChanged then moves the tip from the old item to the
                // new one.
                saveSelection(context, position);
                listener.onMagicSelected(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * commit writes synchronously, so the value is stored before this returns. The in-memory field
     * that onBindViewHolder reads is updated too, but no views are rebound here, so callers must
     * notify. Passing -1 clears the tip at the next bind.
     */
    public void saveSelection(Context context, int position) {
        SharedPreferences sp = context.getSharedPreferences("PrivateSystemPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("magic_select_item", position);
        edit.commit();
        selectedPosition = position;
    }
}
