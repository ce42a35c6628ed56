/*
 * Large article card: the fetch size is 800 by 987, with its own large layout and large loading
 * placeholder; all binding comes unchanged from ArticleCard.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;

/**
 * Large variant of Article
 */
public class ArticleCardLarge extends ArticleCard{

    public ArticleCardLarge(ViewGroup parent) {
        super(parent);
        this.imageWidth = 800;
        this.imageHeight = 987;
    }

    @LayoutRes
    @Override public int getLayoutId() {
        return R.layout.card_stream_large;
    }

    @DrawableRes
    public int getPlaceholderResource() {
        return R.drawable.placeholder_loading_image_large;

    }
}
