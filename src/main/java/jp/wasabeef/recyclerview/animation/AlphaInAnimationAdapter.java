/*
 * Wraps another adapter and gives BaseAnimationAdapter one animator for each view passed to
 * getAnimators.
 */
package jp.wasabeef.recyclerview.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fades each newly shown item in from transparent.
 */
public class AlphaInAnimationAdapter extends BaseAnimationAdapter {

  public AlphaInAnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
    super(adapter);
  }

  @Override protected Animator[] getAnimators(View view) {
    // ObjectAnimator finds the property by name through setAlpha, so the view starts fully
    // transparent and ends fully opaque.
    return new Animator[] { ObjectAnimator.ofFloat(view, "alpha", 0f, 1f) };
  }
}
