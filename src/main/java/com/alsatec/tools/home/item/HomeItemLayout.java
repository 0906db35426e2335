/*
 * Subclasses override onBind and updateLayoutUI; bindItem stores the entry and position before
 * calling onBind, so onBind can read them.
 */
package com.alsatec.tools.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The base view of a home item. bindItem keeps the entry and its position and calls onBind;
 * updateLayoutUI repaints the item (theme, counts). Both do nothing here.
 */
public class HomeItemLayout<T> extends FrameLayout implements HomeItemView {
    /**
     * Null until the first bindItem; a view reused for another row has these replaced on each
     * bind.
     */
    protected HomeItemWrapper<T> homeItem;
    protected int position;
    protected HomeItemCallback itemCallback;

    public HomeItemLayout(Context context) {
        super(context);
    }

    public HomeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemCallback(HomeItemCallback callback) {
        this.itemCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindItem(HomeItemWrapper item, int position) {
        this.homeItem = item;
        this.position = position;
        onBind();
    }

    public void onBind() {
    }

    @Override
    public void updateLayoutUI() {
    }
}
