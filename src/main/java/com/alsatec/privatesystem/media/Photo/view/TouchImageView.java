/*
 * Zooms by scaling the whole view with setScaleX and setScaleY instead of an image matrix, so the
 * image grows about the view's pivot. Pinch and double tap both go through zoomTo, which clamps
 * the shared scale and resets any pan when it returns to 1. Every touch reaches both detectors,
 * and while zoomed the view asks its parent to leave the drag to it.
 */
package com.alsatec.privatesystem.media.Photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch or a double tap and pans while zoomed. A single tap is
 * a click.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper bound for zoomTo; the lower bound is 1, the unzoomed size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Mirrors the current scaleX and scaleY; every zoom and pan check reads it.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the last event, so it multiplies the current scale: 2
                // with a factor of 1.5 gives 3, and a result of 5 is clamped to 4.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1 and 2; a view zoomed to 1.5 by pinch returns to 1.
                zoomTo(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Returning false when unzoomed lets the drag go on to the parent, for example a
                // pager swipe.
                if (scale <= 1f) {
                    return false;
                }
                // dx and dy are the distance since the last scroll event, so subtracting moves the
                // image with the finger; multiplying by scale makes panning faster the more it is
                // zoomed.
                setTranslationX(getTranslationX() - dx * scale);
                setTranslationY(getTranslationY() - dy * scale);
                return true;
            }
        });
    }

    private void zoomTo(float newScale) {
        scale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        setScaleX(scale);
        setScaleY(scale);
        // Back at 1 the pan is cleared, so the image is centred again.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, the pager must not take the drag away from the image.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always true, so this view keeps receiving the rest of every gesture it starts.
        return true;
    }
}
