package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cynovan.cnnmoney.data.db.tables.PromoDataSetTable;
import com.cynovan.cnnmoney.data.gson.Promo;

import java.util.concurrent.Callable;

/**
 * Fill the Promo Card object in a separate thread from database
 */
public class PromoDataSetCallable implements Callable<Promo> {
	private Context mContext;
	private Bundle bundle;
	
	/**
	 * Construct objects required to perform a resolver query in a background thread 
	 * @param cntx			Context needed to call getContentResolver
	 * @param params		Bundle containing query parameters
	 */
	public PromoDataSetCallable(Context cntx, Bundle params) {
		mContext = cntx;
		bundle = params;
	}


	/**
	 * Queries the promo data and builds a Promo from the last matching row
	 * 
	 * @return the Promo, or null if nothing matched
	 */
	@Override
	public Promo call() throws Exception {
  		Promo ret = null;
		
  		// Query parameters come from the bundle under observerUri, projection, where, args and
  		// order_by.
  		Cursor cursor = mContext.getContentResolver().query(
  				bundle.getParcelable("observerUri"), 
  				bundle.getStringArray("projection"), 
  				bundle.getString("where"), 
  				bundle.getStringArray("args"), 
  				bundle.getString("order_by"));
  		
  		if (cursor != null)
  		{
  			if (cursor.getCount() > 0)
  			{
  				// Each row replaces the previous Promo, so with several matches the last row by
  				// order_by wins.
  				while (cursor.moveToNext())
  				{
  					ret = new Promo();
  					ret.setStream(cursor.getString(cursor.getColumnIndex(PromoDataSetTable.getColumnStream())));
  					ret.setHeadline(cursor.getString(cursor.getColumnIndex(PromoDataSetTable.getColumnHeadline())));
  					ret.setBody(cursor.getString(cursor.getColumnIndex(PromoDataSetTable.getColumnBody())));
  				}
  			}
  			// The cursor is closed whenever the query returned one, including when it is empty.
  			cursor.close();
  		}
		
		return ret;	
	}

}
