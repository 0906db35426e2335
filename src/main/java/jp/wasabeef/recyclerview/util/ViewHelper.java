/*
 * One static reset returns a view to its resting state, so a reused view shows normally.
 */
package jp.wasabeef.recyclerview.util;

import android.view.View;

public final class ViewHelper {

  /**
   * Puts a view back as it was before an item animation: opaque, unscaled, unmoved, unrotated,
   * pivot in the middle, and no interpolator or delay left on its animator.
   */
  public static void clear(View v) {
    v.setAlpha(1);
    v.setScaleY(1);
    v.setScaleX(1);
    v.setTranslationY(0);
    v.setTranslationX(0);
    v.setRotation(0);
    v.setRotationY(0);
    v.setRotationX(0);
    // The pivot comes from the measured size, so an unmeasured view gets pivot 0,0. A 200 by 101
    // px view gets pivot 100,50, because integer division drops the half.
    v.setPivotY(v.getMeasuredHeight() / 2);
    v.setPivotX(v.getMeasuredWidth() / 2);
    v.animate().setInterpolator(null).setStartDelay(0);
  }
}
