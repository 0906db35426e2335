/*
 * Overrides each animate hook of DefaultItemAnimator so the parent queues its animation first. The
 * stored interpolator is then set on the item view's ViewPropertyAnimator before the pending
 * animations run. The parent's return value, which says whether runPendingAnimations is needed, is
 * passed on unchanged.
 */
package com.alsatec.tools_privacyspacy.recycler.animator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * The default item animations (fade in, fade out, move, change) run with the given interpolator.
 */
public class DecelerateItemAnimator extends DefaultItemAnimator {
    /**
     * One instance drives adds, removes, moves and changes alike.
     */
    private final Interpolator interpolator;

    public DecelerateItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    // Each animate call resets the view's interpolator to the default first, so it is set after.

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // super returns false when there is no distance to move; the interpolator is still set,
        // with no visible effect.
        boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // A change animates both holders, the old view out and the new one in.
        boolean result = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        oldHolder.itemView.animate().setInterpolator(interpolator);
        // newHolder can be null when the change has no new view, so only the old one is set then.
        if (newHolder != null) {
            newHolder.itemView.animate().setInterpolator(interpolator);
        }
        return result;
    }
}
