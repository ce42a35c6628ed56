package com.cynovan.cnnmoney.ui.cards;

import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;

/**
 * Small chicklet of a followed stream in the bottom ribbon: the stream's image and name, without
 * the follow indicator. A tap goes through the adapter to the host, which opens the stream.
 */
public class RibbonChicletCard extends BrowseStreamCard {

    private static final int RIBBON_IMAGE_SIZE = 200;

    public RibbonChicletCard(ViewGroup parent) {
        super(parent, R.layout.card_ribbon_chiclet);
        setImageSize(RIBBON_IMAGE_SIZE);
        if (type != null) {
            type.setVisibility(View.GONE);
        }
    }
}
