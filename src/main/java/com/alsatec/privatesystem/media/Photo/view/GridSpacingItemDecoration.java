package com.alsatec.privatesystem.media.Photo.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads the spacing evenly between the columns of a grid and adds it below each item.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spacing;

  public GridSpacingItemDecoration(int spacing){
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The layout manager must be a GridLayoutManager, or this cast throws.
    int spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
    int column = parent.getChildAdapterPosition(view) % spanCount; // item column

    // Each column takes an equal share of the gaps. For spacing 10 and 3 columns, the left/right
    // offsets are 0/7, 3/4 and 6/0, so every gap between columns adds up to 10.
    outRect.left = spacing * column / spanCount;
    outRect.right = spacing - (column + 1) * spacing / spanCount;
    outRect.bottom = spacing; // item bottom
  }
}
