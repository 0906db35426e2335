/*
 * Custom-drawn square checkbox: an outlined rounded box when unchecked, and a filled box with a
 * two-stroke check mark when checked. The drawing is sized from the larger of width and height,
 * with the inset and check-mark endpoints as fixed fractions of that side. setChecked either
 * redraws at once or plays a two-stage animation: checking grows the filled box and then draws the
 * tick, while unchecking erases the tick and then shrinks the box. While the animation runs,
 * onDraw uses only animatedFraction and doneProgress, and the animating flag stops a new animation
 * from starting until the current one ends.
 */
package com.alsatec.privacyfile.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.alsatec.plugin_file.R;

public class MaterialCheckBox extends View {

    /**
     * Ranges from 0 to 1 and sets how far the filled box has grown from the centre during
     * animation; read by drawDone.
     */
    float animatedFraction;
    private Paint checkedPaint;
    private Paint uncheckedPaint;
    private Paint doneShapePaint;
    private int borderWidth;
    private int cornerRadius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Ranges from 0 to 1 and sets how much of the check mark is drawn during animation; passed to
     * drawCheckMark.
     */
    private float doneProgress;
    private float padding;
    /**
     * True from the start of playAnimation until its last stage ends; while true, onDraw draws
     * only animated frames and further playAnimation calls do nothing.
     */
    private boolean animating;
    private OnCheckedChangedListener checkedChangedListener;

    private int checkedColor = Color.BLUE;
    private int uncheckedColor = Color.GRAY;
    private int doneColor = Color.WHITE;
    /**
     * Two check-mark segments stored as x,y pairs: point (0,1) to (2,3) is the short stroke and
     * (4,5) to (6,7) the long one; filled in onSizeChanged.
     */
    private float[] pathPoints = new float[8];
    /**
     * Total time budget in ms: the box stage takes a quarter (50 ms) and the tick stage half (100
     * ms).
     */
    private int animDuration = 200;
    private boolean checked = false;

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public MaterialCheckBox(Context context) {
        this(context, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialCheckBox);

        // The 1.5 dp defaults are computed first so that styled attributes can override them;
        // recycle must come after every read.
        borderWidth = dpToPx(1.5f);
        cornerRadius = dpToPx(1.5f);

        borderWidth = (int) attributeArray.getDimension(R.styleable.MaterialCheckBox_borderSize, borderWidth);
        // The corner radius always follows the border width, replacing the 1.5 dp value set above;
        // setBorderSize keeps the same rule.
        cornerRadius = borderWidth;

        checkedColor = attributeArray.getColor(R.styleable.MaterialCheckBox_checkedColor, checkedColor);

        uncheckedColor = attributeArray.getColor(R.styleable.MaterialCheckBox_unCheckedColor, uncheckedColor);

        doneColor = attributeArray.getColor(R.styleable.MaterialCheckBox_doneColor, doneColor);

        attributeArray.recycle();

        // Fill paint with the default FILL style; the draw methods set its colour each time before
        // using it.
        checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkedPaint.setStrokeWidth(borderWidth);
        checkedPaint.setColor(checkedColor);

        uncheckedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        uncheckedPaint.setStyle(Paint.Style.STROKE);
        uncheckedPaint.setStrokeWidth(borderWidth);
        uncheckedPaint.setColor(uncheckedColor);

        doneShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The check-mark stroke width comes from cornerRadius, which equals borderWidth.
        doneShapePaint.setStrokeWidth(cornerRadius);
        doneShapePaint.setColor(doneColor);
        checked = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the larger side for both dimensions, so a 48x32 view lays out a 48x48 box rather
        // than shrinking to fit.
        viewHeight = viewWidth = Math.max((w),(h));

        // Check-mark endpoints as fractions of the side: at 100 px the short stroke runs from
        // (26.7, 50) to (43.1, 66.4).
        pathPoints[0] = 0.26719576F * viewWidth;
        pathPoints[1] = 0.5F * viewWidth;
        pathPoints[2] = 0.43121693F * viewWidth;
        pathPoints[3] = 0.66402113F * viewWidth;

        pathPoints[4] = 0.39417988F * viewWidth;
        pathPoints[5] = 0.66137564F * viewWidth;
        pathPoints[6] = 0.73544973F * viewWidth;
        pathPoints[7] = 0.3227513F * viewWidth;

        padding = 0.15079366F * viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Animation frames take priority over the steady checked and unchecked looks.
        if (animating) {
            drawDone(canvas);
        } else if (checked) {
            drawChecked(canvas);
        } else {
            drawUnchecked(canvas);
        }
    }

    private void drawChecked(Canvas canvas) {
        checkedPaint.setColor(checkedColor);
        canvas.drawRoundRect(new RectF(padding, padding, viewWidth - padding, viewHeight - padding),
                cornerRadius, cornerRadius, checkedPaint);
        drawCheckMark(canvas, 1);
    }

    private void drawUnchecked(Canvas canvas) {
        uncheckedPaint.setColor(uncheckedColor);
        canvas.drawRoundRect(new RectF(padding, padding, viewWidth - padding, viewHeight - padding),
                cornerRadius, cornerRadius, uncheckedPaint);
    }

    private void drawDone(Canvas canvas) {

        // When checking, the outline is drawn under the growing fill so the box edge is visible
        // from the first frame.
        if (checked) {
            canvas.drawRoundRect(new RectF(padding, padding, viewWidth - padding, viewHeight - padding),
                    cornerRadius, cornerRadius, uncheckedPaint);
        }

        // Each margin shrinks linearly from half the inner side to 0 as animatedFraction goes from
        // 0 to 1, and the factor (0.5f + 0.5f) equals 1. At side 100, padding 15 and fraction 0.5
        // the margin is 21.25, so the fill spans 36.25 to 63.75.
        float hMargin = (viewHeight - padding) / 2 * (1 - animatedFraction) * (0.5f + 0.5f);
        float wMargin = (viewWidth - padding) / 2 * (1 - animatedFraction) * (0.5f + 0.5f);

        RectF innerRect = new RectF(padding + wMargin, padding + hMargin, viewWidth - padding - wMargin,
                viewHeight - padding - hMargin);

        checkedPaint.setColor(checkedColor);
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, checkedPaint);

        drawCheckMark(canvas, doneProgress);
        Log.d("MaterialCheckBox", "done " + doneProgress + " , " + animatedFraction);
    }

    private void drawCheckMark(Canvas canvas, float progress) {
        // The same progress value scales both strokes: at 0.2 the short stroke is a fifth drawn;
        // at 0.5 it is full and the long stroke is half drawn. Values outside 0..1 draw nothing.
        if (progress >= 0 && progress < 0.33333334f) {
            float stopx = pathPoints[0] + ((pathPoints[2]) - (pathPoints[0])) * (progress);
            float stopy = pathPoints[1] + ((pathPoints[3]) - (pathPoints[1])) * (progress);
            canvas.drawLine(pathPoints[0], pathPoints[1], stopx, stopy, this.doneShapePaint);
        } else if (progress <= 1f) {
            float stopx = pathPoints[4] + ((pathPoints[6]) - (pathPoints[4])) *(progress);
            float stopy = pathPoints[5] + ((pathPoints[7]) - (pathPoints[5])) * (progress);

            canvas.drawLine(pathPoints[0], pathPoints[1], pathPoints[2], pathPoints[3], this.doneShapePaint);
            canvas.drawLine(pathPoints[4], pathPoints[5], stopx, stopy, this.doneShapePaint);
        }
    }

    /**
     * Takes effect at the next draw because drawUnchecked reapplies the colour to its paint; the
     * same holds for setCheckedColor.
     */
    public void setUncheckedColor(int color) {
        uncheckedColor = color;
        invalidate();
    }

    /**
     * This setter writes the paint directly, because no draw method resets doneShapePaint's
     * colour.
     */
    public void setDoneShapeColor(int color) {
        doneColor = color;
        doneShapePaint.setColor(doneColor);
        invalidate();
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    public void setBorderSize(int size) {
        borderWidth = size;
        cornerRadius = size;
        checkedPaint.setStrokeWidth(borderWidth);
        uncheckedPaint.setStrokeWidth(borderWidth);
        doneShapePaint.setStrokeWidth(cornerRadius);
        invalidate();
    }

    /**
     * Stores the state first. With animate false it only invalidates; with animate true the
     * animation listeners read this field to choose the stage order. A call made while an
     * animation runs changes the field but starts no new animation.
     */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (!animate) invalidate();
        else {
            if (checked) {
                checkedPaint.setColor(checkedColor);
                playAnimation(0, 1);
            } else {
                checkedPaint.setColor(uncheckedColor);
                playAnimation(1, 0);
            }
        }
    }

    /**
     * Builds two animators over the same from-to range: boxAnim drives animatedFraction and
     * tickAnim drives doneProgress. When checking (0 to 1) the box runs first and its end starts
     * the tick; when unchecking (1 to 0) the tick runs first and its end starts the box. The stage
     * that runs last clears animating.
     */
    private void playAnimation(final float from, final float to) {
        Log.d("MaterialCheckBox", "playAnim " + this.animating);
        if (!animating) {
            animating = true;

            final ValueAnimator boxAnim = ValueAnimator.ofFloat(from, to);
            boxAnim.setDuration(animDuration / 4);

            final ValueAnimator tickAnim = ValueAnimator.ofFloat(from, to);
            tickAnim.setDuration(animDuration / 2);

            tickAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    doneProgress = (Float) animation.getAnimatedValue();
                    // Holds the box at full size while the tick animates, in both directions: when
                    // checking this is to = 1, and when unchecking it is from = 1.
                    animatedFraction = checked ? to : from;
                    invalidate();
                }
            });
            tickAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Chosen by the current checked field, not by the direction captured when the
                    // animation began.
                    if (checked) animating = false;
                    if (!checked) {
                        boxAnim.start();
                    }
                    invalidate();
                }
            });
            boxAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedFraction = (Float) animation.getAnimatedValue();
                    // Holds the tick at 0 while the box animates, in both directions: when
                    // checking this is from = 0, and when unchecking it is to = 0.
                    doneProgress = checked ? from : to;
                    invalidate();
                }
            });
            boxAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (checked) tickAnim.start();
                    if (!checked) animating = false;
                    invalidate();
                }
            });

            if (checked) boxAnim.start();
            else tickAnim.start();
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        checkedChangedListener = listener;
    }

    public interface OnCheckedChangedListener {
    }
    /**
     * Scales by densityDpi / 160 and rounds half up: 1.5 dp at 480 dpi gives 1.5 * 3 + 0.5 = 5.0,
     * so 5 px.
     */
    public int dpToPx(float dp) {
        float densityDpi = this.getContext().getResources().getDisplayMetrics().densityDpi;
        return (int)((dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT)) + 0.5F);
    }
}
