package com.cynovan.cnnmoney.data.service.callables;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.cynovan.cnnmoney.data.json.markets.MarketTickerSearch;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call the Search Stream Hierarchy in a separate background thread
 * This uses the search JSON data to fill the resulting cursor
 * to be displayed in the search autocomplete view
 * 
 */
public class SearchStreamOrSymbolCallable implements Callable<Cursor> {
	private static final String TAG = SearchStreamOrSymbolCallable.class.getSimpleName();
	private static final String[] searchColumns = new String[] {
		BaseColumns._ID,
		"id",
		"fields",
		"stream_name",
		"symbol",
		"data_only",
		"thumbnail",
		"url",
		"isAdded"
	};
	private String mUrl;

	public SearchStreamOrSymbolCallable(String url) {
		mUrl = url;
	}
	
	@Override
	public Cursor call() throws Exception {
		// Setup JSON Fetch and Write Cursor
   		MatrixCursor cursor = new MatrixCursor(searchColumns);
   		JSONObject json;
   		
   		json = CNNMoneyHttpUtils.fetchSearchSuggestions(mUrl);
   		// A null fetch result gives an empty cursor, not null.
   		if(json!= null){
	   		// A response without hits.hit throws JSONException out of call().
	   		JSONArray hitsArray = json.getJSONObject("hits").getJSONArray("hit");        		
	      	for(int i = 0; i<hitsArray.length();i++){
	      		MarketTickerSearch objTop = new MarketTickerSearch(hitsArray.getJSONObject(i));
	      		// The _ID is the hit's index, so ids restart at 0 on each search.
	      		cursor.addRow(
	   						new Object[] {
	   								Integer.valueOf(i),
	   								objTop.getId(),   								
	   								objTop.getFields(),
	   								objTop.getStream_name(),
	   								objTop.getSymbol(),
	   								Boolean.valueOf(objTop.getData_only()),
	   								objTop.getThumbnail(),
	   								objTop.getUrl(),
	   								Boolean.valueOf(objTop.isAdded())
	   						});
	      	}
   		}
		return cursor;		
	}
}
