package com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil;

import android.graphics.drawable.Drawable;

/**
 * This is used for fire up callback messages that gets picked up from ViewHolder but are handled by Adapter
 */
public interface ItemTouchHelperAdapter {

    /**
     * This is used to save changes in backend layature according to drag'n drop movementss
     * @param fromPosition
     * @param toPosition
     * @return
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * This is used to delete ticker from database
     *
     * @param position
     */
    void onItemDismiss(int position);

    /**
     * This is used to fetch current Android phone orientation
     *
     * @return
     */
    int getOrientation();

    /**
     * This is used to get the drawable shown while an item is swiped
     *
     * @return
     */
    Drawable getImageToSwipe();

}
