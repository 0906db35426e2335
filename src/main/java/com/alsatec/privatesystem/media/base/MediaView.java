package com.alsatec.privatesystem.media.base;

import android.graphics.Bitmap;

public interface MediaView {
    void setCover(Bitmap cover);

    void setCoverColor(int color);

    void setEmptyState(boolean isEmpty);

    /**
     * The number of hidden photos or videos.
     */
    void setItemCount(int count);
}
