/*
 * Lets grids add the shared spacing without passing the amount, so changing the 4 here changes
 * every grid that uses this class.
 */
package com.alsatec.privatesystem.ui;

import com.alsatec.privatesystem.media.Photo.view.GridSpacingItemDecoration;

/**
 * The grid spacing used by the photo grids: 4 pixels between cells.
 */
public class GridItemDecoration extends GridSpacingItemDecoration {

    public GridItemDecoration() {
        super(4);
    }
}
