/*
 * Builds an animator that steps a view's layout height between two pixel values. The nested
 * listener writes each animated int into the view's layout params, so the parent lays the view out
 * again at that height on every frame.
 */
package com.alsatec.privacyfile.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimator {

    public static Animator createHeightAnimator(View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new HeightUpdateListener(view));
        return animator;
    }

    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View view;

        public HeightUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The view must already carry layout params, as it does once it has been added to a
            // parent.
            ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            this.view.setLayoutParams(layoutParams);
        }
    }
}
