/*
 * Expands and collapses a detail view inside RecyclerView items, one expanded item per controller.
 * The controller stores the expanded item's layout position. toggle and collapse change it with
 * animation, bindExpanded reapplies it without animation on every bind, and closeExpanded clears
 * it. The two static helpers set the detail view's visibility and, when animating, let
 * ItemExpandAnimations grow or shrink the item to its new measured height.
 */
package com.alsatec.privacyfile.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerAnimations {
   
    // Keeps at most one item of the list expanded at a time.
    public static class SingleExpandController<VH extends RecyclerView.ViewHolder & ExpandableViewHolder> {

        /**
         * Layout position of the expanded item, or -1 when none is.
         */
        private int expandedPosition = -1;

        public SingleExpandController() {
        }

        /**
         * Call on every bind: a recycled holder may still show the state of its old position, so
         * it is set here from expandedPosition without animation.
         */
        public void bindExpanded(VH viewHolder, int position) {
            if(position == this.expandedPosition) {
                showWithAnimation(viewHolder, viewHolder.getExpandView(), false);
                viewHolder.setExpanded(true);
            } else {
                hideWithAnimation(viewHolder, viewHolder.getExpandView(), false);
                viewHolder.setExpanded(false);
            }

        }

        public void toggle(VH viewHolder) {
            int previousExpanded;
            // Tapping the expanded item collapses it; any other item becomes the expanded one, and
            // the old one is collapsed.
            if(this.expandedPosition == viewHolder.getLayoutPosition()) {
                this.expandedPosition = -1;
                hideWithAnimation(viewHolder, viewHolder.getExpandView(), true);
                viewHolder.setExpanded(false);
            } else {
                previousExpanded = this.expandedPosition;
                this.expandedPosition = viewHolder.getLayoutPosition();
                showWithAnimation(viewHolder, viewHolder.getExpandView(), true);
                viewHolder.setExpanded(true);
                // The item view's direct parent must be the RecyclerView, or this cast fails.
                RecyclerView recyclerView = (RecyclerView)viewHolder.itemView.getParent();
                RecyclerView.ViewHolder previousViewHolder = recyclerView.findViewHolderForLayoutPosition(previousExpanded);
                // Null when no holder is laid out at that position, for example when the old item
                // has scrolled off. That item then shows collapsed at its next bind, since
                // expandedPosition no longer matches it.
                if(previousViewHolder != null) {
                    hideWithAnimation(previousViewHolder, ((ExpandableViewHolder)previousViewHolder).getExpandView(), true);
                    ((ExpandableViewHolder)previousViewHolder).setExpanded(false);
                }
            }

        }

        public void collapse(VH viewHolder, boolean animate) {
            // Does nothing unless this holder is the expanded one.
            if(this.expandedPosition == viewHolder.getLayoutPosition()) {
                this.expandedPosition = -1;
                hideWithAnimation(viewHolder, viewHolder.getExpandView(), animate);
                viewHolder.setExpanded(false);
            }

        }

        public void onViewDetached(VH viewHolder) {
            // Any holder's detach closes whichever item is expanded, not only this one. When the
            // view has no parent, nothing is closed and expandedPosition stays as it is.
            if(this.expandedPosition != -1 && viewHolder != null) {
                RecyclerView recyclerView = (RecyclerView)viewHolder.itemView.getParent();
                this.closeExpanded(recyclerView);
            }

        }

        public void closeExpanded(RecyclerView recyclerView) {
            if(this.expandedPosition != -1 && recyclerView != null) {
                RecyclerView.ViewHolder previousViewHolder = recyclerView.findViewHolderForLayoutPosition(this.expandedPosition);
                if(previousViewHolder != null) {
                    hideWithAnimation(previousViewHolder, ((ExpandableViewHolder)previousViewHolder).getExpandView(), false);
                    ((ExpandableViewHolder)previousViewHolder).setExpanded(false);
                }

                // Cleared even when no holder was found, so an off-screen item comes back
                // collapsed.
                this.expandedPosition = -1;
            }

        }
    }

    public interface ExpandableViewHolder {
        void setExpanded(boolean expanded);

        View getExpandView();
    }
    /**
     * Visibility is set before the animator is built, so the remeasure inside it counts the shown
     * view and the item grows to fit.
     */
    public static void showWithAnimation(RecyclerView.ViewHolder viewHolder, final View view, boolean animate) {
        if(animate) {
            view.setAlpha(1.0F);
            view.setVisibility(View.VISIBLE);
            Animator animator = ItemExpandAnimations.createExpandAnimator(viewHolder);
            animator.start();
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0F);
        }

    }

    public static void hideWithAnimation(RecyclerView.ViewHolder viewHolder, final View view, boolean animate) {
        if(animate) {
            // Measure the collapsed height, then keep the view shown until the animation is over.
            view.setVisibility(View.GONE);
            Animator animator = ItemExpandAnimations.createExpandAnimator(viewHolder);
            view.setVisibility(View.VISIBLE);
            // Cancel hides the view as well, so it is never left shown once the item has shrunk.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else {
            view.setVisibility(View.GONE);
        }

    }
}
