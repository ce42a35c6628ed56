/*
 * Headline article card: it uses the headline layout and the small placeholder, and passes 0 as
 * both main-image fetch sizes. After the normal binding, it sets the title's top padding: 0 when
 * the stream attribution is visible, and 10dp otherwise.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.DisplayUtils;

/**
 * Headline variant of Article
 */


public class ArticleCardHeadline extends ArticleCard {
    
    public ArticleCardHeadline(ViewGroup parent) {
        super(parent);
        // These zero sizes are what onBindViewHolder passes to fetchOrFillMainImage.
        this.imageWidth = 0;
        this.imageHeight = 0;
    }

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);


        // The check reads the visibility that the superclass binding just gave the attribution
        // container. A layout without attr_container gets the 10dp padding; for example, at
        // density 2.0 this is 20px.
        if (itemView.findViewById(R.id.attr_container) != null
                && itemView.findViewById(R.id.attr_container).getVisibility() == View.VISIBLE) {
            nameTxtView.setPadding(nameTxtView.getPaddingLeft(),
                    0,
                    nameTxtView.getPaddingRight(),
                    nameTxtView.getPaddingBottom());
        } else {
            nameTxtView.setPadding(nameTxtView.getPaddingLeft(),
                    (int) DisplayUtils.dpToPx(getContext(), 10),
                    nameTxtView.getPaddingRight(),
                    nameTxtView.getPaddingBottom());
        }
    }

    @LayoutRes @Override
    public int getLayoutId() {
        return R.layout.card_stream_headline;
    }

    @DrawableRes
    public int getPlaceholderResource() {
        return R.drawable.placeholder_loading_image_small;
    }
}
