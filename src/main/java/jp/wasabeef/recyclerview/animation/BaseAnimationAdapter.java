/*
 * Wraps another RecyclerView adapter. Item count, view types, ids, holder creation, binding and
 * recycling are all delegated to it. After each bind, the bound item view is animated with
 * animators supplied by the subclass. lastPosition records the last adapter position that was
 * animated. While firstOnly is true, positions at or below it are not animated again and are
 * passed to ViewHelper.clear. Data observers are registered on both this adapter and the wrapped
 * one, so change notifications raised by the wrapped adapter still reach the RecyclerView.
 */
package jp.wasabeef.recyclerview.animation;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import jp.wasabeef.recyclerview.util.ViewHelper;

/**
 * Base Adapter for animations.
 *
 */
public abstract class BaseAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

  /**
   * Duration in milliseconds applied to every animator.
   */
  private int duration = 300;
  private Interpolator interpolator = new LinearInterpolator();
  /**
   * Starts at -1 so that position 0 counts as new on its first bind.
   */
  private int lastPosition = -1;
  private boolean firstOnly = true;

  public BaseAnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
    wrappedAdapter = adapter;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return wrappedAdapter.onCreateViewHolder(parent, viewType);
  }

  @Override public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.registerAdapterDataObserver(observer);
    // Without this, notify calls made on the wrapped adapter would not update the RecyclerView.
    wrappedAdapter.registerAdapterDataObserver(observer);
  }

  @Override public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.unregisterAdapterDataObserver(observer);
    wrappedAdapter.unregisterAdapterDataObserver(observer);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The wrapped adapter binds data first; animation runs on the already-filled view.
    wrappedAdapter.onBindViewHolder(holder, position);

    int adapterPosition = holder.getAdapterPosition();
    // With firstOnly set, only positions not yet shown are animated
    if (!firstOnly || adapterPosition > lastPosition) {
      for (Animator anim : getAnimators(holder.itemView)) {
        anim.setDuration(duration).start();
        anim.setInterpolator(interpolator);
      }
      // For example, after binding positions 0 to 5, scrolling back to 3 fails 3 > 5. With
      // firstOnly set, position 3 goes to the else branch.
      lastPosition = adapterPosition;
    } else {
      ViewHelper.clear(holder.itemView);
    }
  }


  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    wrappedAdapter.onViewRecycled(holder);
    super.onViewRecycled(holder);
  }

  @Override public int getItemCount() {
    return wrappedAdapter.getItemCount();
  }

  @Override public int getItemViewType(int position) {
    return wrappedAdapter.getItemViewType(position);
  }

  @Override public long getItemId(int position) {
    return wrappedAdapter.getItemId(position);
  }

  /**
   * Returns the animators to run on one item view. Each is given the configured duration and
   * interpolator on every animated bind.
   */
  protected abstract Animator[] getAnimators(View view);
}
