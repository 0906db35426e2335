/*
 * Shows a three-column grid of choices and marks the selected one; tapping a cell stores it,
 * rebinds the grid and repaints the bars. The protected hooks (title, count, selected index,
 * select, paintItem, applyTheme) supply the data, so a subclass such as LockThemeActivity changes
 * what is listed while keeping the screen. The adapter asks the hooks on every bind, so the grid
 * always shows the stored state.
 */
package com.alsatec.privatesystem.theme;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

/**
 * Lists the themes; the chosen one is kept by ThemeManager and every screen takes its colours from
 * there. The title is the back button.
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView colorList;
    private View topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getTitleRes());
        titleView.setOnClickListener(this);
        // topBar must be found before applyTheme runs at the end of onCreate, since applyTheme
        // paints it.
        topBar = findViewById(R.id.top_bar);

        colorList = (RecyclerView) findViewById(R.id.theme_list);
        // Three columns: with 7 choices, positions 0 to 2, 3 to 5 and 6 fill three rows.
        colorList.setLayoutManager(new GridLayoutManager(this, 3));
        colorList.setAdapter(new ColorAdapter());
        applyTheme();
    }

    protected int getTitleRes() {
        return R.string.setting_theme;
    }

    protected int getCount() {
        return ThemeManager.getThemeCount(this);
    }

    protected int getSelectedIndex() {
        return ThemeManager.getThemeIndex(this);
    }

    protected void select(int index) {
        ThemeManager.setThemeIndex(this, index);
    }

    protected void paintItem(View view, int index) {
        view.setBackgroundColor(ThemeManager.getThemeColors(this, index).getPrimaryColor());
    }

    protected void applyTheme() {
        // Always reads the current app theme, not the chosen list entry, so in LockThemeActivity
        // the bars keep the app theme's colour.
        int color = ThemeManager.getThemeColors(this).getPrimaryColor();
        StatusBarUtils.setStatusBarColor(this, color);
        topBar.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            paintItem(holder.colorView, position);
            // Only the cell whose position equals the stored index shows the tip; a stored index
            // of 4 marks the fifth cell.
            holder.selectedTip.setVisibility(position == getSelectedIndex() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return getCount();
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View colorView;
        View selectedTip;

        ColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.theme_color);
            selectedTip = itemView.findViewById(R.id.theme_selected_tip);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or the data is changing; the tap
            // is ignored then.
            if (position != RecyclerView.NO_POSITION) {
                select(position);
                // Rebinds every cell so the tip leaves the old cell and shows on the new one.
                colorList.getAdapter().notifyDataSetChanged();
                applyTheme();
            }
        }
    }
}
