/*
 * Placeholder holder that shows nothing: a bare CardView that is full width and zero height so it
 * takes no space, logged at wtf level when it is built.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

public class EmptyCard extends BaseViewHolder {

	private static final String TAG = EmptyCard.class.getSimpleName();

	public EmptyCard(ViewGroup parent) {
		super(new CardView(parent.getContext()), parent.getContext());
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0);

		itemView.setLayoutParams(linearParams);
		
		Log.wtf(TAG, "Should never be created.");
	}

	@Override
	public void onBindViewHolder(BaseCard card) {
		super.onBindViewHolder(card);

	}
}
