/*
 * Queries the content resolver with the Bundle's observerUri, projection, where, args and order_by
 * keys. Each row becomes a GenericCard built from the row's uid and card type, with its ticker and
 * stream set from their columns. Cards are placed at their cursor position, so array order follows
 * order_by. A null or empty cursor gives null.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.ui.cards.GenericCard;

import java.util.concurrent.Callable;

/**
 * Fills the BaseCard data set with the cards for a market section in a separate thread
 */
public class MarketSectionCardsCallable implements Callable<BaseCard[]> {
	private Context mContext;
	private Bundle bundle;
	
	public MarketSectionCardsCallable(Context cntx, Bundle params) {
		mContext = cntx;
		bundle = params;
	}

	@Override
	public BaseCard[] call() throws Exception {
		BaseCard[] set = null;
		
  		Cursor cursor = mContext.getContentResolver().query(
  				bundle.getParcelable("observerUri"), 
  				bundle.getStringArray("projection"), 
  				bundle.getString("where"), 
  				bundle.getStringArray("args"), 
  				bundle.getString("order_by"));
  		 		
	
  		if (cursor != null && cursor.getCount() > 0)
  		{
  			set = new BaseCard[cursor.getCount()];
  			while (cursor.moveToNext())
  			{
  				// The third and fourth constructor arguments are empty strings. Only the uid and
  				// the card type come from the row here.
  				GenericCard card = new GenericCard(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnUid())), cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnCardType())), "", "");
  				card.setTicker(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnTickerSymbol())));
  				card.setStream(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnStream())));
  				set[cursor.getPosition()] = card;
  			}
  		}
  		// The cursor is closed on both the empty path and the filled path.
  		if (cursor != null)
  			cursor.close();
		
		return set;	
	}

}
