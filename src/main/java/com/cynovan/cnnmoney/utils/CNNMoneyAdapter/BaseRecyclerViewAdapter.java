/*
 * Supplies a RecyclerView with an array of cards, leaving holder creation and binding to
 * subclasses. Replacing the array through resetData triggers a full redraw of the list. Attach,
 * detach and recycle events from the framework are forwarded to the matching hook on the holder
 * before the base RecyclerView.Adapter handles them. A static helper works out how many
 * fixed-width columns fit in the list's current width.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.DisplayUtils;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final static String TAG = BaseRecyclerViewAdapter.class.getSimpleName();

    /**
     * The constructor replaces this initial empty array with whatever array the caller passes in.
     */
    protected BaseCard[] mDataset = new GenericCard[0];

    public BaseRecyclerViewAdapter(BaseCard[] data) {
        mDataset = data;
    }

    public void resetData(BaseCard[] data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    /**
     * Any exception from the lookup, such as a position outside the array, is swallowed and gives
     * null, so callers must check the result.
     */
    public BaseCard getItem(int position) {
        BaseCard retval = null;
        try {
            retval = mDataset[position];
        } catch (Exception e) {
        }
        return retval;
    }

    @Override
    public int getItemViewType(int position) {
        // The card's type string must exactly match a CARD_TYPE constant name, since Enum.valueOf
        // throws IllegalArgumentException otherwise; the constant's int value then becomes the
        // view type handed to onCreateViewHolder.
        return CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(mDataset[position].getCardType()).getValue();
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    @Override
    public abstract BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(BaseViewHolder holder, final int position);

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        // The holder's own hook runs first, then the framework's default handling; the attach and
        // recycle overrides below follow the same order.
        holder.onViewDetachedFromWindow();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.onViewAttachedToWindow();
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.onViewRecycled();
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(BaseViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Integer division rounds down, for example a 400dp wide view with 180dp columns gives 2. The
     * default is returned until the view has been laid out with a positive width. A view narrower
     * than one column still gets 1.
     */
    public static int calculateNumberColumns(Context context, RecyclerView recyclerView, int defaultValue, int desiredColumnDp) {
        int retval = defaultValue;

        if(recyclerView != null && recyclerView.getWidth() > 0) {
            // The width is converted from pixels to dp so that it is divided in the same unit as
            // desiredColumnDp.
            int dpWidth = (int) DisplayUtils.pxToDp(context, recyclerView.getWidth());

            retval = Math.max(1, dpWidth / desiredColumnDp);
            Log.d(TAG, "calculateNumbercolumns - success " + retval + " " + dpWidth);
        } else {
            Log.d(TAG, "calculateNumberColumns - error");
        }

        return retval;
    }
}
