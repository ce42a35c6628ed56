/*
 * ItemTouchHelper callback that turns long presses into drags and forwards each move to an adapter
 * implementing the move interface. Only holders whose bound card has the draggable type can be
 * picked up or dropped onto; every other holder reports no movement flags. Holders that implement
 * the selection interface are told when a drag starts and when it ends.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

/**
 * Drag to reorder for the stream grid: a long press picks up a followed stream, which can then be
 * moved in all four directions. Other cards (the add card) stay put. Swiping is off: removing goes
 * through the Edit mode.
 */
public class BaseTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives each move as a pair of adapter positions.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public BaseTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A holder that is not a BaseViewHolder, has no card yet or holds any other card type gets
        // 0 flags, so the helper never starts a drag on it.
        if (!(viewHolder instanceof BaseViewHolder) || ((BaseViewHolder) viewHolder).mCard == null
                || !CNNMoneyStreamConfiguration.CARD_TYPE.stream_dragable.name()
                        .equals(((BaseViewHolder) viewHolder).mCard.getCardType())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, in line with isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Reuses the type check on the target, so a dragged stream never trades places with a
        // fixed card; returning false leaves both where they are.
        if (getMovementFlags(recyclerView, target) == 0) {
            return false;
        }
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Not reached while the swipe flags are 0 and swiping is disabled.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than idle, here only dragging, marks the holder as selected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the view first, then the holder is told the item was released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
