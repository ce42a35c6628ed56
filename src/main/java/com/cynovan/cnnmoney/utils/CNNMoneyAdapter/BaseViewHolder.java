/*
 * Holds one card view and the card bound to it, and gives subclasses empty hooks that the adapter
 * calls on attach, detach and recycle. The constructor gives the item view the shared wrap-content
 * layout params with equal margins on all four sides. It also adjusts CardView items by API level:
 * a ripple foreground on newer releases and no corner-overlap prevention on older ones. Image
 * loading is delegated to GlideUtils.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyAdapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.GlideUtils;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = BaseViewHolder.class.getSimpleName();

    /**
     * A single static instance is assigned to every holder's itemView, and each constructor call
     * sets its margins again.
     */
    public static final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * LayoutParams sizes are in pixels: 250 wide and 100 high.
     */
    public static final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(250, 100);
    public static final StaggeredGridLayoutManager.LayoutParams staggered = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
    public BaseCard mCard;
    public Context mContext;

    public BaseViewHolder(View v, Context context) {
        super(v);

        mContext = context;

        // getDimension returns pixels as a float, and the cast drops any fraction; the same
        // default_card_margin value is used for left, top, right and bottom.
        linearParams.setMargins((int)getContext().getResources().getDimension(R.dimen.default_card_margin),
                (int)getContext().getResources().getDimension(R.dimen.default_card_margin),
                (int)getContext().getResources().getDimension(R.dimen.default_card_margin),
                (int)getContext().getResources().getDimension(R.dimen.default_card_margin));

        itemView.setLayoutParams(linearParams);
        // The ripple foreground is set only above KitKat, only when vector drawables from
        // resources are enabled in AppCompat, and only when the item view is a CardView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && AppCompatDelegate.isCompatVectorFromResourcesEnabled() && itemView instanceof CardView) {
            ((CardView) itemView).setForeground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ripple, null));
        }
        // Before Lollipop, CardView corner-overlap prevention is turned off for card items.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && itemView instanceof CardView) {
            ((CardView)itemView).setPreventCornerOverlap(false);
        }
    }

    /**
     * Keeps the bound card in mCard so the holder's other methods can reach it later.
     */
    public void onBindViewHolder(BaseCard card) {
        mCard = card;
    }

    public void onViewRecycled() {

    }

    public void onViewAttachedToWindow() {

    }

    public void onViewDetachedFromWindow() {

    }

    /**
     * Passes the focus change straight on to the item view.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        itemView.onWindowFocusChanged(hasWindowFocus);
    }

    public void onVisible(boolean isVisible, boolean isCompletelyVisible) {

    }

    public Context getContext() {
        return mContext;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        GlideUtils.loadImage(context, url, imageView);
    }

    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        GlideUtils.loadImage(context, url, imageView, placeholder);
    }

    public void loadChickletImage(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        GlideUtils.loadChickletImage(context, url, imageView, placeholder);
    }
}
