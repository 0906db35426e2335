/*
 * Tracks which adapter positions are selected and drives a top selection bar and a bottom bar that
 * slide and fade in and out with selection mode. enterSelectionMode hides the toolbar, selects the
 * first position and animates both bars in. select and deselect keep the count text and the
 * select-all label in step with the set, and notify the adapter so the affected rows rebind.
 * Removing the last selection through deselect, or calling exitSelectionMode, clears the set,
 * shows the toolbar again and animates the bars out. The adapter, toolbar and bottom bar come from
 * setters and are used without null checks, so they must be set before any selection or mode
 * change.
 */
package com.alsatec.privatesystem.media.Photo;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.base.LoadCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionBarController {
    /**
     * Holds adapter positions, not item ids, so entries point at the right items only while the
     * adapter's order stays unchanged.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private boolean selectionMode;
    private TextView selectAllButton;
    private View container;
    private TextView selectionCountView;
    private RecyclerView.Adapter adapter;
    private Toolbar toolbar;
    private TextView cancelButton;
    private View bottomBar;
    private LoadCallback modeListener;

    /**
     * The container is the top bar that gets animated; the select-all, count and cancel views are
     * looked up inside it.
     */
    public SelectionBarController(View container) {
        this.container = container;
        selectAllButton = (TextView) this.container.findViewById(R.id.button_select_all);
        selectionCountView = (TextView) this.container.findViewById(R.id.selection_count);
        cancelButton = (TextView) this.container.findViewById(R.id.button_cancel);
    }

    /**
     * The same listener serves both cancel and select-all, so it has to tell them apart by the
     * clicked view.
     */
    public void setActionClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        selectAllButton.setOnClickListener(listener);
    }


    public void setModeListener(LoadCallback modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * A position already in the set is ignored entirely. When the set size reaches the adapter's
     * item count, for example the fifth of 5 items, the label switches to deselect all.
     */
    public void select(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            updateSelectionCount();
            adapter.notifyItemChanged(position);
            if (selectedPositions.size() == adapter.getItemCount()) {
                selectAllButton.setText(container.getResources().getString(R.string.deselect_all));
            }
        }
    }

    /**
     * Unlike select, the count, label and row refresh run even when the position was not selected.
     * Emptying the set leaves selection mode, which notifies the mode listener and hides the bars.
     */
    public void deselect(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        }
        updateSelectionCount();
        if (selectedPositions.size() < adapter.getItemCount()) {
            selectAllButton.setText(container.getResources().getString(R.string.select_all));
        }
        adapter.notifyItemChanged(position);
        if (selectedPositions.size() == 0) {
            exitSelectionMode();
        }
    }

    /**
     * The string resource is formatted with the set size as its only argument.
     */
    private void updateSelectionCount() {
        selectionCountView.setText(container.getResources().getString(R.string.selected, selectedPositions.size()));
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Decides by count: with 3 of 5 selected it selects all, with 5 of 5 it clears the set.
     */
    public void toggleSelectAll() {
        if (selectedPositions.size() < adapter.getItemCount()) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    /**
     * Goes through select for each index, so positions already selected are skipped and each new
     * one is notified on its own.
     */
    private void selectAll() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            select(i);
        }
        selectAllButton.setText(container.getResources().getString(R.string.deselect_all));
    }

    /**
     * Removes through the iterator so the set can change while it is walked, and each removed row
     * is redrawn. Unlike deselect, it stays in selection mode.
     */
    public void deselectAll() {
        Iterator<Integer> iterator = selectedPositions.iterator();
        while (iterator.hasNext()) {
            Integer position = iterator.next();
            iterator.remove();
            adapter.notifyItemChanged(position);
        }

        selectAllButton.setText(container.getResources().getString(R.string.select_all));
        updateSelectionCount();
    }

    /**
     * The listener hears about the mode change before any state changes. INVISIBLE keeps the
     * toolbar's layout space while the bar is shown.
     */
    public void enterSelectionMode(int position) {
        if (modeListener != null) {
            modeListener.onResult(true);
        }
        selectionMode = true;
        toolbar.setVisibility(View.INVISIBLE);
        select(position);
        showSelectionBar();
    }

    private void showSelectionBar() {
        container.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Runs from 0 to 1 over 300 ms. The top bar's children move from minus the container
        // height to 0 (a 100 px bar starts at -100) and fade in, while the bottom bar rises from
        // its own height below its place.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(300);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setChildrenTransform(container, (value - 1) * container.getHeight(), value);
                bottomBar.setAlpha(value);
                bottomBar.setTranslationY((1 - value) * bottomBar.getHeight());
            }
        });
        va.start();
    }

    /**
     * Transforms go to the children rather than to the container itself. The container must be a
     * ViewGroup or the cast throws.
     */
    private void setChildrenTransform(View container, float yValue, float alpha) {
        ViewGroup viewGroup = (ViewGroup) container;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            child.setTranslationY(yValue);
            child.setAlpha(alpha);
        }
    }

    /**
     * The flag is cleared before deselectAll, so the rows it rebinds already hide their check
     * icons.
     */
    public void exitSelectionMode() {
        if (modeListener != null) {
            modeListener.onResult(false);
        }
        selectionMode = false;
        if (selectedPositions.size() != 0) {
            deselectAll();
        }
        toolbar.setVisibility(View.VISIBLE);
        hideSelectionBar();
    }

    private void hideSelectionBar() {
        // Uses the same formulas run backwards from 1 to 0. The views are set GONE only on the
        // frame where the value reaches 0, so they stay laid out while the animation runs.
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.setDuration(300);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setChildrenTransform(container, (value - 1) * container.getHeight(), value);
                bottomBar.setAlpha(value);
                bottomBar.setTranslationY((1 - value) * bottomBar.getHeight());
                if (value == 0) {
                    container.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        va.start();
    }

    /**
     * Returns the live set, so a caller that changes it skips the count and label updates.
     */
    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }
}
