/*
 * Callback through which a fragment hands the card that was interacted with to its implementer.
 */
package com.cynovan.cnnmoney.ui.interfaces;

import com.cynovan.cnnmoney.base.cards.BaseCard;

public interface OnFragmentCardInteractionListener {
	public void onFragmentCardInteraction(BaseCard card);
}
