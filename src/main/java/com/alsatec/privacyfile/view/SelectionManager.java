/*
 * Tracks which adapter positions are selected in a multi-select mode and keeps a header bar
 * (count, select-all toggle, cancel) and a bottom view in step with that set. The constructor
 * looks up the header's three text views. setAdapter, setToolbar and setBottomView must all be
 * called before enterSelectionMode or any selection call, because those methods use the adapter,
 * toolbar and bottom view without checks. Every change to the set notifies the adapter for the
 * affected position, so rows can redraw from isItemSelected.
 */
package com.alsatec.privacyfile.view;

import android.animation.ValueAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.privacyfile.adapter.PrivacyFileAdapter;
import com.alsatec.plugin_file.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionManager {

    /**
     * Adapter positions currently selected; nothing in this class shifts them when the adapter's
     * data changes.
     */
    private Set<Integer> selectedItems = new HashSet<>();

    private boolean selectionMode;

    private PrivacyFileAdapter adapter;

    /**
     * Header bar; it must be a ViewGroup because the show and hide animations transform its
     * children.
     */
    private View container;

    private TextView selectAllText;
    private TextView selectionCountText;
    private TextView cancelText;
    private Toolbar toolbar;
    private View bottomView;

    public SelectionManager(View container) {
        this.container = container;
        selectAllText = (TextView) this.container.findViewById(R.id.selection_select_all);
        selectionCountText = (TextView) this.container.findViewById(R.id.selection_count);
        cancelText = (TextView) this.container.findViewById(R.id.selection_cancel);
    }

    /**
     * A single listener serves both cancel and select-all, so it must tell them apart from the
     * clicked view it receives.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        cancelText.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);
    }

    /**
     * Already-selected positions are ignored, so selectAll can call this for every position
     * without duplicate notifications. When the set reaches the adapter's item count, the toggle
     * switches to its deselect-all text.
     */
    public void selectItem(int pos) {
        if (!selectedItems.contains(pos)) {
            selectedItems.add(pos);
            updateCountText();
            adapter.notifyItemChanged(pos);
            if (selectedItems.size() == adapter.getItemCount()) {
                selectAllText.setText(container.getResources().getString(R.string.deselect_all));
            }
        }
    }

    /**
     * The count and toggle text are refreshed even if pos was not selected. Removing the last item
     * ends selection mode, which resets the adapter and hides the bars.
     */
    public void deselectItem(int pos) {
        if (selectedItems.contains(pos)) {
            selectedItems.remove(pos);
        }
        updateCountText();

        if (selectedItems.size() < adapter.getItemCount()) {
            selectAllText.setText(container.getResources().getString(R.string.select_all));
        }
        adapter.notifyItemChanged(pos);
        if (selectedItems.size() == 0) {
            exitSelectionMode();
        }
    }

    private void updateCountText() {
        selectionCountText.setText(container.getResources().getString(R.string.selected, selectedItems.size()));
    }

    public boolean isItemSelected(int pos) {
        return selectedItems.contains(pos);
    }

    /**
     * Chooses by comparing the set size with the item count: with 10 items and 3 selected it
     * selects the rest, and with all 10 selected it clears them.
     */
    public void toggleSelectAll() {
        if (selectedItems.size() < adapter.getItemCount()) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    private void selectAll() {
        int i = 0;
        while (i < adapter.getItemCount()) {
            selectItem(i);
            i++;
        }
        selectAllText.setText(container.getResources().getString(R.string.deselect_all));
    }

    /**
     * Drops each entry through the iterator so the set can be emptied while walking it. Selection
     * mode stays on here, unlike when the last item is deselected one at a time.
     */
    public void deselectAll() {
        Iterator<Integer> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            iterator.remove();
            adapter.notifyItemChanged(i);
        }
        selectAllText.setText(container.getResources().getString(R.string.select_all));
        updateCountText();
    }

    /**
     * The adapter enters selection mode before pos is selected, so the adapter is already in that
     * mode when the notified row is redrawn.
     */
    public void enterSelectionMode(int pos) {
        selectionMode = true;
        toolbar.setVisibility(View.INVISIBLE);
        adapter.enterSelectionMode();
        selectItem(pos);
        showBars();
    }

    /**
     * Both bars are made visible before animating. Over 300 ms the value runs from 0 to 1: the
     * header's children slide down from one header height above and fade in, and the bottom view
     * rises from its own height below. At 0.5 with a 100 px header, the children sit at -50 px
     * with alpha 0.5.
     */
    private void showBars() {
        container.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                applyChildrenTransform(container, (fraction - 1) * container.getHeight(), fraction);
                bottomView.setAlpha(fraction);
                bottomView.setTranslationY((1 - fraction) * bottomView.getHeight());
            }
        });
        valueAnimator.start();
    }

    /**
     * Moves and fades the children instead of the container itself; the cast fails if top is not a
     * ViewGroup.
     */
    private void applyChildrenTransform(View top, float translationY, float alpha) {
        int count = ((ViewGroup) top).getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ((ViewGroup) top).getChildAt(i);
            child.setTranslationY(translationY);
            child.setAlpha(alpha);
        }
    }

    /**
     * When called from deselectItem the set is already empty, and the size check then skips a
     * second deselectAll pass.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        if (selectedItems.size() != 0) {
            deselectAll();
        }

        adapter.exitSelectionMode();

        toolbar.setVisibility(View.VISIBLE);

        hideBars();
    }

    /**
     * Plays the show animation in reverse and sets both bars GONE only when the value reaches
     * exactly 0, which is the animator's end value.
     */
    private void hideBars() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                applyChildrenTransform(container, (fraction - 1) * container.getHeight(), fraction);
                bottomView.setAlpha(fraction);
                bottomView.setTranslationY((1 - fraction) * bottomView.getHeight());

                if (fraction == 0) {
                    container.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns the live set rather than a copy, so changes made by callers bypass the count text
     * and adapter notifications.
     */
    public Set<Integer> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setAdapter(PrivacyFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }
}
