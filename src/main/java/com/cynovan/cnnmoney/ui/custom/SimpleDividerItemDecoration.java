/*
 * Item decoration that paints a drawable as a horizontal line below each visible child of a
 * RecyclerView except the last. Each line spans the list's width inside its left and right
 * padding.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynovan.cnnmoney.R;

/**
 * Draws a divider under every item of a list except the last one, between the paddings.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor and reused for every row on every frame.
     */
    private final Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // Falls back to the default divider drawable.
        this(context, R.drawable.line_divider);
    }

    public SimpleDividerItemDecoration(Context context, @DrawableRes int divider) {
        mDivider = ContextCompat.getDrawable(context, divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // With a width of 400 and a right padding of 16, the lines end at x 384.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one short of childCount, so three visible rows get two lines; the count is of
        // attached children, so the last visible row gets no line even when more items follow.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin; no item offsets are added, and
            // onDrawOver paints on top, so the line covers whatever lies there.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
