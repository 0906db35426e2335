/*
 * Turns touches into an ordered list of dot numbers and draws it. The grid is a square of three
 * cells per side, centered in the padded area, and the dots are numbered row by row from the top
 * left. A dot joins the pattern when the finger comes within a third of a cell of its center.
 * onDraw joins the chosen dots in order and adds a trailing line to the finger. Lifting the finger
 * calls the listener, which reads the result through getPatternString.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A drag over the dots draws a pattern; when the finger lifts, the listener
 * is told and reads the pattern as the dot numbers (0..8) joined by "&", e.g. "0&1&2&5".
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private OnPatternDetectedListener listener;
    private boolean tactileFeedback = true;
    /**
     * Keeps dot numbers in the order they were entered; addCell skips repeats, so the list holds
     * at most 9.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * lastX -1 means no finger is down, and onDraw then drops the trailing line; only lastX is
     * checked, so lastY is never reset.
     */
    private float lastX = -1;
    private float lastY = -1;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(0xFF4CAF50);
        // An 8 dp stroke in pixels, for example 16 px at density 2.
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void clearPattern() {
        cells.clear();
        lastX = -1;
        invalidate();
    }

    /**
     * Returns null, never an empty string, when no dot has been entered.
     */
    public String getPatternString() {
        if (cells.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(cells.get(i));
        }
        return sb.toString();
    }

    private float cellSize() {
        // For example, a 600 x 900 view with no padding gives min(600, 900) / 3 = 200.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float left() {
        // Leftover space is split evenly on both sides; in the 600 x 900 example, left is 0 and
        // top is (900 - 600) / 2 = 150.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * cellSize()) / 2f;
    }

    private float top() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * cellSize()) / 2f;
    }

    private float centerX(int cell) {
        // For cell 5 in that example, column 5 % 3 = 2 gives x = 0 + 2.5 * 200 = 500, and row 5 /
        // 3 = 1 gives y = 150 + 1.5 * 200 = 450.
        return left() + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return top() + (cell / 3 + 0.5f) * cellSize();
    }

    private int hitCell(float x, float y) {
        // A radius of a third of a cell is below half a cell, so hit zones never overlap and leave
        // gaps between them; for a 200 px cell the radius is about 67 px.
        float radius = cellSize() / 3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view takes no touches, so the pattern cannot change.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern and falls through, so the down point can
                // already hit a dot.
                cells.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are checked too, so a fast drag still
                // catches a dot it crossed between two reported positions.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addCell(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                addCell(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point counts as well; the listener is called only if at least one dot
                // was entered.
                addCell(event.getX(), event.getY());
                lastX = -1;
                invalidate();
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the pattern without telling the listener.
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addCell(float x, float y) {
        int cell = hitCell(x, y);
        // Passing over a dot already in the pattern adds nothing and gives no haptic feedback.
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are a tenth of a cell in radius, and chosen dots are 1.6 times larger.
        float dot = cellSize() / 10f;
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
        }
        // The trailing line to the finger is drawn only during a drag.
        if (!cells.isEmpty() && lastX >= 0) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), lastX, lastY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), cells.contains(i) ? dot * 1.6f : dot, dotPaint);
        }
    }
}
