package com.alsatec.privatesystem.media.base;

import android.graphics.Bitmap;

public interface MediaView {
    void setCover(Bitmap cover);

    void setCoverColor(int color);

    void setEmptyState(boolean isEmpty);

    /**
     * MediaPresenter sends the count here for video loaders as well as photo loaders.
     */
    void setPrivatePhotoCount(int count);
}
