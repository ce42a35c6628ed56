package com.cynovan.cnnmoney.ui.cards;

import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;

/**
 * View Holder for the add stream button in the Browse Stream Ribbon
 */

public class AddStreamButtonCard extends BrowseStreamCard {

    /**
     * Reuses BrowseStreamCard with the add-button layout and a fixed add icon as its default
     * image.
     */
    public AddStreamButtonCard(ViewGroup parent) {
        super(parent, R.layout.card_ribbon_add);
        super.setDefaultSourceImage(R.drawable.add_stream);

    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

    }
}
