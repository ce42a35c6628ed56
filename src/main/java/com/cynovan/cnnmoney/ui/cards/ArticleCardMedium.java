/*
 * Medium article card: it uses the same layout, placeholder and 800 by 450 image size as
 * ArticleCard's defaults, all set out explicitly here.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;

/**
 * Medium variant of Article
 *
 */


public class ArticleCardMedium extends ArticleCard {

    public ArticleCardMedium(ViewGroup parent) {
        super(parent);
        this.imageWidth = 800;
        this.imageHeight = 450;
    }

    @LayoutRes @Override
    public int getLayoutId() {
        return R.layout.card_stream;
    }

    @DrawableRes
    public int getPlaceholderResource() {
        return R.drawable.placeholder_loading_image;
    }
}
