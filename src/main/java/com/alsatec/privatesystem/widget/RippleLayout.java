/*
 * Runs an endless 1.5 second animator whose fraction drives three concentric rings in onDraw;
 * startRipple ignores repeat calls, stopRipple cancels and clears the drawing, and release also
 * drops the animator. Rings are drawn only while the animator reports started, so cancelling alone
 * is enough to stop drawing.
 */
package com.alsatec.privatesystem.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that draws rings spreading from its centre while the ripple runs (the fingerprint
 * scan).
 */
public class RippleLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels with the screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF80CBC4);
        // A ViewGroup skips onDraw by default; this turns it back on so the rings get drawn.
        setWillNotDraw(false);
    }

    public boolean isRippleStarted() {
        return animator != null && animator.isStarted();
    }

    public void startRipple() {
        if (isRippleStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
        }
        // invalidate redraws the view without rings, since the cancelled animator no longer
        // reports started.
        fraction = 0;
        invalidate();
    }

    public void release() {
        stopRipple();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRippleStarted()) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < 3; i++) {
                // Rings sit a third of a cycle apart: at fraction 0.5, f is 0.5, 0.833 and 0.167,
                // giving alpha 127, 42 and 212, so each ring fades as it grows toward the half of
                // the smaller side.
                float f = (fraction + i / 3f) % 1f;
                paint.setAlpha((int) (255 * (1 - f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
            }
        }
    }
}
