/*
 * Animates one bar between shown and gone with a 300 ms decelerating animator driving alpha and
 * vertical offset together; showing holds the last requested state and decides whether the bar
 * ends as GONE.
 */
package com.alsatec.privatesystem.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a bottom bar in from below and back out, fading it as it moves.
 */
public class BottomBarController {
    private View bottomBar;
    private boolean showing;

    public BottomBarController(View bottomBar) {
        this.bottomBar = bottomBar;
        showing = bottomBar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        showing = true;
        // Made visible first so the bar can be drawn while it fades in from alpha 0.
        bottomBar.setVisibility(View.VISIBLE);
        animate(0, 1);
    }

    public void hide() {
        showing = false;
        animate(1, 0);
    }

    public boolean isShowing() {
        return showing;
    }

    private void animate(float from, float to) {
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        va.setDuration(300);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bottomBar.setAlpha(value);
                // The offset is the hidden share of the height: height 120 at value 0.5 gives 60
                // pixels down; an unmeasured bar with height 0 only fades.
                bottomBar.setTranslationY((1 - value) * bottomBar.getHeight());
                // The flag keeps show's first frame (value 0) from hiding the bar, and a show that
                // starts during a hide keeps the bar from going GONE.
                if (value == 0 && !showing) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        va.start();
    }
}
