/*
 * Slides a view up into place while fading it in, or down while fading it out, over 300 ms with
 * deceleration. The vertical offset is the view's height times (1 - alpha), so at alpha 0 the view
 * sits one full height below its layout position. The shown flag records the last request as soon
 * as show or hide is called, and each call starts a new animator without stopping an earlier one.
 */
package com.alsatec.privacyfile.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class FadeAnimator {
    private View target;
    private boolean shown = false;

    public FadeAnimator(View target) {
        this.target = target;
    }

    public void show() {
        animateIn();
        // Set right after starting, so isShown reports the target state while the animation is
        // still running.
        shown = true;
    }

    public void hide() {
        animateOut();
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    private void animateIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                target.setAlpha(value);
                // At value 0.5 on a 200 px tall view, the view sits 100 px below its place at half
                // opacity.
                target.setTranslationY(target.getHeight() * (1 - value));
                // Set on every frame so that a GONE view becomes visible from the first frame of
                // the fade-in.
                target.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private void animateOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                target.setAlpha(value);
                target.setTranslationY(target.getHeight() * (1 - value));
                // Applied only when the value reaches exactly 0 on the final frame, so the view
                // keeps its layout space while it fades.
                if (value == 0) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

}
