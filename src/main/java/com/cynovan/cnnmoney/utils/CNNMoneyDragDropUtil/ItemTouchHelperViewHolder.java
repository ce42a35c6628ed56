package com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil;

/**
 * This is used for fire up callback messages that gets picked up from ViewHolder but are handled by Adapter
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Implementation should change the background color when item is picked / activated
     */
    void onItemSelected();

    /**
     * Implementation should change the back to normal / original background color
     */
    void onItemClear();
}
