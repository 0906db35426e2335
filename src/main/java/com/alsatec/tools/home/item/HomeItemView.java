/*
 * Implemented by HomeItemLayout, which stores what bindItem and setItemCallback receive.
 */
package com.alsatec.tools.home.item;

/**
 * A view of the home list: it gets its entry and position, repaints itself, and reports through
 * the callback.
 */
public interface HomeItemView {
    void setItemCallback(HomeItemCallback callback);

    void bindItem(HomeItemWrapper item, int position);

    void updateLayoutUI();
}
