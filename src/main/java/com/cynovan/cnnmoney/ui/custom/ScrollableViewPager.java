/*
 * ViewPager with a flag that, when false, makes it neither intercept nor consume touches, so
 * swipes pass through while setCurrentItem still works.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages can still be changed from code.
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean canScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits: when the flag is off, the superclass never sees the event and it is
        // reported as unhandled.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
