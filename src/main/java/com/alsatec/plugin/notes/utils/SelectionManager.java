/*
 * Runs multi-select mode for the notes list. It tracks selected adapter positions, keeps the count
 * text and the select-all label in step, and animates the selection bar and bottom bar in and out.
 * setAdapter, setToolbar and setBottomBar must be called before any selection call, since those
 * fields are used without null checks. selectAll starts at position 1 and the all-selected test
 * uses getItemCount()-1, so the adapter's first row is never part of a selection. Deselecting the
 * last item ends the mode by itself.
 */
package com.alsatec.plugin.notes.utils;

import android.animation.ValueAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.adapter.NotesAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionManager{

    private boolean selectionMode;
    /**
     * Adapter positions; nothing here adjusts them if items are inserted or removed.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private NotesAdapter adapter;
    private Toolbar toolbar;
    private View container,bottomBar;
    private TextView selectAllView,countView,cancelView;

    /**
     * The container must hold the select-all, count and cancel views; its direct children are also
     * what showBar and hideBar animate.
     */
    public SelectionManager(View container) {

        this.container = container;
        selectAllView = (TextView) this.container.findViewById(R.id.selection_select_all);
        countView = (TextView) this.container.findViewById(R.id.selection_count);
        cancelView = (TextView) this.container.findViewById(R.id.selection_cancel);
    }

    /**
     * Only cancel and select-all get the listener, so the caller tells them apart by view id.
     */
    public void setClickListeners(View.OnClickListener l){
        cancelView.setOnClickListener(l);
        selectAllView.setOnClickListener(l);
    }

    /**
     * A repeated select is ignored, so the count and the row refresh happen once per position. For
     * example, with 6 items (row 0 plus 5 notes), the fifth selection gives a size of 5 == 6-1,
     * which flips the label to deselect-all.
     */
    public void select(int pos){
        if (!selectedPositions.contains(pos)) {
            selectedPositions.add(pos);
            updateCountText();
            adapter.notifyItemChanged(pos);

            if(selectedPositions.size() == adapter.getItemCount()-1){
                selectAllView.setText(container.getResources().getString(R.string.deselect_all));
            }
        }
    }

    /**
     * Refreshes the count and label even if pos was not selected; emptying the set calls
     * exitSelectionMode.
     */
    public void deselect(int pos) {
        if (selectedPositions.contains(pos)) {
            // Set has no remove(int), so pos is boxed and removed by value, not by index.
            selectedPositions.remove(pos);
        }

        updateCountText();

        if(selectedPositions.size()<adapter.getItemCount()-1){
            selectAllView.setText(container.getResources().getString(R.string.select_all));
        }
        adapter.notifyItemChanged(pos);
        if(selectedPositions.size()==0){
            exitSelectionMode();
        }
    }

    private void updateCountText(){
        countView.setText(container.getResources().getString(R.string.selected,selectedPositions.size()));
    }

    public boolean isSelected(int pos) {
        return selectedPositions.contains(pos);
    }


    /**
     * With 5 selectable notes, fewer than 5 selected selects the rest; otherwise everything is
     * cleared.
     */
    public void toggleSelectAll(){
        if(selectedPositions.size()<adapter.getItemCount()-1){
            selectAll();
        }else{
            deselectAll();
        }
    }

    /**
     * Starts at 1 to skip row 0; positions already selected are skipped by select itself.
     */
    private void selectAll() {
        for(int i=1;i<adapter.getItemCount();i++){
            select(i);
        }
        selectAllView.setText(container.getResources().getString(R.string.deselect_all));
    }

    /**
     * Removes through the iterator so the set can change during the loop. Unlike deselect, this
     * never calls exitSelectionMode, so selection mode stays on.
     */
    public void deselectAll() {

        Iterator<Integer> iter = selectedPositions.iterator();
        while (iter.hasNext()) {
            Integer position = iter.next();
            Log.d("selectAllClicked", "deSelectAll,position: " + position);
            iter.remove();
            adapter.notifyItemChanged(position);
        }
        selectAllView.setText(container.getResources().getString(R.string.select_all));
        updateCountText();
    }

    /**
     * The pressed position becomes the first selected item, and the normal toolbar is hidden while
     * the selection bar slides in.
     */
    public void enterSelectionMode(int position){

        selectionMode = true;
        toolbar.setVisibility(View.INVISIBLE);
        adapter.refreshData();
        select(position);
        showBar();
    }


    /**
     * The offset goes from 0 to 1 over 300 ms. With a 100 px container and bar at offset 0.5, the
     * children sit at -50 px, the bottom bar at +50 px, and both are half transparent.
     */
    private void showBar(){
        container.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();

                animateChildren(container, (offset - 1f) * container.getHeight(), offset);
                bottomBar.setAlpha(offset);
                bottomBar.setTranslationY((1 - offset) * bottomBar.getHeight());
            }
        });
        valueAnimator.start();
    }

    /**
     * Casts view to ViewGroup and gives every direct child the same translation and alpha; the
     * container itself is not moved.
     */
    private void animateChildren(View view, float translation, float alpha) {
        int childCount = ((ViewGroup) view).getChildCount();
        for (int i = 0; i < childCount; i++) { ((ViewGroup) view).getChildAt(i).setTranslationY(translation);
        ((ViewGroup) view).getChildAt(i).setAlpha(alpha); }
    }

    /**
     * Clears the selection through deselectAll rather than deselect, because deselect would call
     * back into this method when the set empties.
     */
    public void exitSelectionMode() {

        selectionMode = false;
        if(selectedPositions.size()!=0){
            deselectAll();
        }
        adapter.reloadData();
        toolbar.setVisibility(View.VISIBLE);
        hideBar();
    }


    private void hideBar() {
        //Hide the selection bar and the bottom bar with an animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();

                animateChildren(container, (offset - 1f) * container.getHeight(), offset);
                bottomBar.setAlpha(offset);
                bottomBar.setTranslationY((1 - offset) * bottomBar.getHeight());
                // The last frame delivers exactly 0f, and only then are both bars removed from
                // layout; earlier frames leave them visible but faded.
                if(offset == 0f){
                    container.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns the live set, so callers that change it skip the count and label updates.
     */
    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }


    public void setAdapter(NotesAdapter adapter) {
        this.adapter = adapter;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }
}
