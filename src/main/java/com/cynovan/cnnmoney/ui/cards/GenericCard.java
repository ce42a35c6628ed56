/*
 * Plain card model built from an id, type, subtype and title; a type that CARD_TYPE.isValid
 * rejects is stored as the unknown type instead.
 */
package com.cynovan.cnnmoney.ui.cards;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;

public class GenericCard extends BaseCard {

	public GenericCard(String id, String type, String subtype, String title) {
		super();
		
		setUid(id);

		if (CNNMoneyStreamConfiguration.CARD_TYPE.isValid(type)) {
			setCardType(type);
		} else {
			setCardType(CNNMoneyStreamConfiguration.CARD_TYPE.unknown.toString());
		}
		
		setCardSubType(subtype);
		setCardTitle(title);		

	}

}
