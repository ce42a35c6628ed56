/*
 * Frame layout whose measured size follows a 16:9 ratio: by default its height is derived from the
 * width the parent offers, and the lock methods switch to deriving width from height or to passing
 * the parent's constraints through unchanged.
 */
package com.valdano.android.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that maintains a 16:9 ratio;
 */
@Deprecated
public class SixteenByNineFrameLayout extends FrameLayout {
    /**
     * The two flags are never both set by these methods; width locking is on from construction.
     */
    private boolean mLockedHeight = false;
    private boolean mLockedWidth = true;

    public SixteenByNineFrameLayout(Context context) {
        super(context);
    }

    public SixteenByNineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SixteenByNineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void lockRatioWidth() {
        mLockedWidth = true;
        mLockedHeight = false;

        invalidate();
    }

    public void lockRatioHeight() {
        mLockedHeight = true;
        mLockedWidth = false;

        invalidate();
    }

    public void unlockRatio() {
        mLockedHeight = false;
        mLockedWidth = false;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width locking wins if both flags are set; 1280 wide gives exactly 720 high, and integer
        // division truncates, so 1000 wide gives 562.
        if (mLockedWidth) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((width * 9) / 16, MeasureSpec.EXACTLY);
        } else if (mLockedHeight) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example 720 high gives exactly 1280 wide.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((height * 16) / 9, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
