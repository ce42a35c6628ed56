/*
 * Image view that measures normally, then forces its height to equal its measured width, so it
 * stays square at any width.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Square chicklet image: its height follows its width.
 */
public class ChickletImageView extends AppCompatImageView {

    public ChickletImageView(Context context) {
        super(context);
    }

    public ChickletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChickletImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent measure runs first so that getMeasuredWidth holds the final width; a view 120
        // px wide ends up 120 by 120, whatever height the layout asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
