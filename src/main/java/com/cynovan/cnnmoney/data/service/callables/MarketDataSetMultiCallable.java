/*
 * Runs a content-resolver query described by a Bundle (keys observerUri, projection, where, args
 * and order_by) and turns each returned row into a MarketDataSetObj, stored at that row's cursor
 * position. Right after each row is converted, it calls
 * CNNMoneyStreamImmediateService.refreshStockDataMultiQuote with that row's ticker symbol, so one
 * refresh request goes out per row. The result is null when the cursor is null or has no rows.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;

import java.util.concurrent.Callable;

/**
 * Fills a MarketDataSetObj array with market ticker data in a separate thread
 */
public class MarketDataSetMultiCallable implements Callable<MarketDataSetObj[]> {
	private static final String TAG = MarketDataSetCallable.class.getSimpleName();
	private Context mContext;
	private Bundle bundle;
	private String ticker="";
	
	/**
	 * The Bundle must carry the five query keys read in call. The context is used both for the
	 * resolver query and for each per-row refresh call.
	 */
	public MarketDataSetMultiCallable(Context cntx, Bundle params,String tix) {
		mContext = cntx;
		bundle = params;
		ticker = tix;
	}

	@Override
	public MarketDataSetObj[] call() throws Exception {
		MarketDataSetObj[] set = null;
		
  		Cursor cursor = mContext.getContentResolver().query(
  				bundle.getParcelable("observerUri"), 
  				bundle.getStringArray("projection"), 
  				bundle.getString("where"), 
  				bundle.getStringArray("args"), 
  				bundle.getString("order_by"));
  		 		
	
  		if (cursor != null && cursor.getCount() > 0)
  		{
  			// The array is sized from getCount, so every row position from 0 to count minus one is
  			// a valid index.
  			set = new MarketDataSetObj[cursor.getCount()];
  			for (int i=0; i<cursor.getCount(); i++)
  			{
  				while (cursor.moveToNext())
  				{
  					MarketDataSetObj ret = new MarketDataSetObj();
  					ret.setMarketTickerSymbol(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnTickerSymbol())));
  					ret.setMarketLabel(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnLabel())));
  					ret.setMarketChangeValue(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeValue())));
  					ret.setMarketValue(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnValue())));
  					ret.setMarketChangeDirection(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeDirection())));
  					ret.setMarketChangePercent(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangePercent())));
  					ret.setMarketChangeFormatted(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeFormatted())));
  					ret.setMarketLastTradeTime(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnLastTradeTime())));
  					ret.setMarketSubtitle(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnSubtitle())));
  					ret.setMarketSectionId(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnStreamUid())));
  					ret.setMarketSectionName(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnStreamName())));
  					// The in-session and detail columns are stored as integers. Any value above
  					// zero maps to true, so 0 or a negative number gives false.
  					if (cursor.getInt(cursor.getColumnIndex(MarketDataSetTable.getColumnInSession())) > 0)
  						ret.setMarketIsInSession(true);
  					else
  						ret.setMarketIsInSession(false);
  					if (cursor.getInt(cursor.getColumnIndex(MarketDataSetTable.getColumnDetail())) > 0)
  						ret.setMarketHasMoreDetails(true);
  					else
  						ret.setMarketHasMoreDetails(false);
  					
  					// Indexing by cursor position keeps the array in the query's order_by order.
  					// For example, with three rows the third row lands at index 2.
  					set[cursor.getPosition()] = ret;
  					// After Ticker data is populated, send a request to the service for the latest data
  	  				CNNMoneyStreamImmediateService.refreshStockDataMultiQuote(mContext, ret.getMarketTickerSymbol()); 					
  				}
  			}
  		}
  		// The cursor is closed whether or not it had rows. An empty cursor leaves set null.
  		if (cursor != null && !cursor.isClosed())
  			cursor.close();
		
		return set;	
	}
	
}
