package com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * This is used to fetch current Android phone orientation
     *
     * @return
     */
    int getOrientation();

    /**
     * Drawable shown behind an item while it is swiped, so the listener can hand it to the swipe
     * callback.
     */
    Drawable getImageToSwipe();
}
