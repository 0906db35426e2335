/*
 * Builds the height animation for a RecyclerView item whose content has just changed. It takes the
 * item's last measured height as the start, remeasures the item for the end, and attaches
 * listeners that pin the holder and then restore the item's layout params.
 */
package com.alsatec.privacyfile.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ItemExpandAnimations {

    public static Animator createExpandAnimator(RecyclerView.ViewHolder viewHolder) {
        View parent = (View)viewHolder.itemView.getParent();
        if(parent == null) {
            throw new IllegalStateException("Cannot animate the layout of a view that has no parent");
        } else {
            // Read before measure() below, which overwrites the measured height; until then it is
            // the height from the last layout pass.
            int start = viewHolder.itemView.getMeasuredHeight();
            // The width is capped at the parent's width and the height is unbounded, so the result
            // is the full height the content wants now. A child just made GONE shrinks it, and one
            // made VISIBLE grows it.
            viewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int end = viewHolder.itemView.getMeasuredHeight();
            Animator animator = HeightAnimator.createHeightAnimator(viewHolder.itemView, start, end);
            animator.addListener(new RecyclableToggleListener(viewHolder));
            // Without this the item would keep the fixed pixel height of the last frame and not
            // resize when its content changes later.
            animator.addListener(new LayoutRestoreListener(viewHolder.itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return animator;
        }
    }

    public static class RecyclableToggleListener extends AnimatorListenerAdapter {
        private final RecyclerView.ViewHolder holder;

        public RecyclableToggleListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Holds the holder while its height animates; end and cancel both give it back.
            this.holder.setIsRecyclable(false);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            this.holder.setIsRecyclable(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            this.holder.setIsRecyclable(true);
        }
    }

    public static class LayoutRestoreListener extends AnimatorListenerAdapter {
        private final View view;
        private final int width;
        private final int height;

        public LayoutRestoreListener(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ViewGroup.LayoutParams params = this.view.getLayoutParams();
            params.width = this.width;
            params.height = this.height;
            this.view.setLayoutParams(params);
        }
    }
}
