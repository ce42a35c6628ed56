/*
 * Builds a MatrixCursor of search hits for an autocomplete list from a remote JSON search. call
 * splits the trimmed query on spaces and uses the result to pick single-word or multi-word URL
 * templates from the default shared preferences. getTheSearchResults then escapes the query, puts
 * it in place of {{search_term}} in the market template, fetches the JSON and adds one row per
 * hit. The running row id cnt and the isStreamPresent and isSymbolPresent flags are instance
 * fields filled during that pass. Afterward, call reads isSymbolPresent to decide whether to
 * append a blank row.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import com.cynovan.cnnmoney.data.json.markets.MarketTickerSearch;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call the Search Stream Hierarchy in a separate background thread
 */
public class SearchTickerCallable implements Callable<Cursor> {
	private static final String TAG = SearchTickerCallable.class.getSimpleName();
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
	private String searchString="";
	private Context mContext;
	/**
	 * cnt supplies the _ID column and keeps rising across rows, including the trailing blank row.
	 */
	int cnt =0;
	boolean isStreamPresent = false;
	boolean isSymbolPresent = false;
	public SearchTickerCallable(Context cntx, String query) {
		searchString = query;
		Log.e(TAG, "received a search string: "+query);
		mContext = cntx;
	}

	@Override
	public Cursor call() throws Exception {
		Log.i(TAG, " ----------------------" + searchString);
		MatrixCursor cursor = new MatrixCursor(searchColumns);
		// "apple inc" splits into two parts and uses the _multiple URLs. "aapl" or an empty query
		// yields one part and uses the single-term URLs.
		String[] strArray = searchString.trim().split(" ");
		
		if(strArray.length>1){
			cursor = getTheSearchResults(PreferenceManager.getDefaultSharedPreferences(mContext).getString("url_search_streams_multiple", ""),
                  PreferenceManager.getDefaultSharedPreferences(mContext).getString("url_search_market_multiple", ""),cursor);
		} else {
			cursor = getTheSearchResults(PreferenceManager.getDefaultSharedPreferences(mContext).getString("url_search_streams", ""),
                    PreferenceManager.getDefaultSharedPreferences(mContext).getString("url_search_market", ""),cursor);
		}
		// Append an empty trailing row when symbol results were found
		if(isSymbolPresent){
			// With three hits the rows have ids 0, 1 and 2, so the blank row gets id 3.
			cursor.addRow(
					new Object[] {
							Integer.valueOf(cnt++),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""
					});			
		}		
		return cursor;
		
	}

	
	/**
	 * Only the MARKET template is fetched here. The escaped query replaces every {{search_term}}
	 * in it.
	 */
	private MatrixCursor getTheSearchResults(String STREAM,String MARKET,MatrixCursor cursor) throws Exception {

		// Setup JSON Fetch and Write Cursor

		String encodedString = handleEscapeCharacter(searchString);
	    	   
	    Log.i(TAG, " -----SymbolMatches-----" + encodedString);		    

		/*
		 * Search market symbols
		 */
		String serverUrl = MARKET.replace("{{search_term}}", encodedString);
		JSONObject json;

		json = CNNMoneyHttpUtils.fetchSearchSuggestions(serverUrl);
		if (json!= null) {
			
			Log.i(TAG, " -----ServerUrl-----" + serverUrl);	
			
			json.getJSONObject("hits").getJSONArray("hit");
	      	JSONArray hitsArray = json.getJSONObject("hits").getJSONArray("hit");
	      	Log.i(TAG, "RETURN JSON Symbol Matches Array: " + hitsArray.toString());
	      	for (int i=0; i<hitsArray.length(); i++)
	      	{
	      		// TODO: Prevent duplicate hits from appearing
	      		MarketTickerSearch objTop = new MarketTickerSearch(hitsArray.getJSONObject(i));
	      		cursor.addRow(
	   						new Object[] {
	   								Integer.valueOf(cnt),
	   								objTop.getId(),   								
	   								objTop.getFields(),
	   								objTop.getStream_name(),
	   								objTop.getSymbol(),
	   								Boolean.valueOf(objTop.getData_only()),
	   								objTop.getThumbnail(),
	   								objTop.getUrl(),
	   								Boolean.valueOf(objTop.isAdded())
	   						});
	      		// These flags stay set on the instance after the loop. call reads only
	      		// isSymbolPresent.
	      		if(objTop.getData_only()){
					isStreamPresent = true;
				}else{
					isSymbolPresent = true;
				}
	      		cnt++;
	      	}
			
		} else {
			// When the fetch returns null, the passed-in cursor is discarded and null is returned,
			// so call can hand null back.
			cursor = null;
		}
		return cursor;
	}
	
    /**
     * Percent-encodes only the space, ampersand, semicolon and apostrophe; every other character
     * passes through unchanged. For example, "AT&T corp" becomes "AT%26T%20corp".
     */
    public String handleEscapeCharacter(String input)
    {
    	String[] escapeCharacters = {"%20",
                "%26",
                "%3B",
                "%27"};
    	
    	String[] onReadableCharacter = {" ",
    			"&",
    			";",
    			"'"};
    			
		// The two arrays are parallel: index i maps the readable character to its code. Order does
		// not change the result, because no code contains any of the replaced characters.
		for(int i=0; i<escapeCharacters.length;i++){
    		input = input.replace(onReadableCharacter[i],escapeCharacters[i]);
    	}
		
		return input;
    }
    
}
