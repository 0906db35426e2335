/*
 * Draws solid divider rectangles over a RecyclerView's items, one for each attached child, in a
 * color and thickness that can be changed after construction. The constructor fixes the
 * orientation, and onDrawOver uses it after the items are drawn to pick one of the two drawing
 * methods. Both methods read dividerSize and the shared Paint on every draw, so setColor and
 * setDividerSize take effect on the next redraw.
 */
package com.alsatec.privacyfile.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Item分割线
 * <p/>
 * default is horizontal, black
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize;
    /**
     * Copy of the last color passed to setColor; drawing uses the paint's own color, which this
     * value mirrors.
     */
    private int color;
    private Paint paint;
    /**
     * Compared only against LinearLayoutManager.VERTICAL; any other value selects the vertical-bar
     * drawing.
     */
    private int orientation;


    /**
     * Uses VERTICAL, so dividers go below items. The paint keeps its default black and dividerSize
     * stays 0, so nothing shows until setDividerSize is called.
     */
    public RecyclerDividerDecoration() {
        this(LinearLayoutManager.VERTICAL);
    }

    /**
     * The Paint is created once here and setColor changes it in place, so there is no per-draw
     * allocation.
     */
    public RecyclerDividerDecoration(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // VERTICAL draws dividers below each item, anything else to the right of each item
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * Each bar spans the parent's padded height and starts just past the child's right margin; a
     * child ending at x=200 with rightMargin 4 and dividerSize 2 gets a bar from x=204 to 206.
     */
    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams listParam = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + listParam.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Each bar spans the parent's padded width and starts below the child's bottom margin; a child
     * ending at y=120 with bottomMargin 0 and dividerSize 1 gets a line from y=120 to 121. Only
     * children currently attached to the parent are visited.
     */
    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams listParam = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + listParam.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
