/*
 * ViewPager whose swiping turns off through setPagingEnabled; both touch paths are gated on the
 * same flag.
 */
package com.alsatec.privatesystem.media.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, e.g. while a selection is active.
 */
public class PrivacyViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public PrivacyViewPager(Context context) {
        super(context);
    }

    public PrivacyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && stops before super while paging is off, so the pager never intercepts and children
        // get every touch.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the event unconsumed and the page does not
        // move.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
