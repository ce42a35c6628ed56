package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/*
 * Store the stocks in the app shared preference
 */
public class MyStocks {
	private static final String LOG_TAG = "CNNMoney";
	private static final String PREFS_NAME = "CNNMoney";
	private static final String DEFAULT_STOCKS = "[AAPL,C,F,GOOG,AMZN,MSFT]";

	/**
	 * Adds a stock symbol to the list of SharedPrefs
	 * @param context
	 * @param symbol
	 */
	public static void addStock(Context context, String symbol){
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// A missing "mystocks" key falls back to the six default symbols, so the first add
			// writes those six plus the new symbol.
			String j = settings.getString("mystocks", DEFAULT_STOCKS);
			// The default is not quoted JSON; the lenient org.json tokenizer reads the bare words
			// as strings, so AAPL and the others parse as six entries.
			JSONArray json = new JSONArray(j);
			ArrayList<String> stocks = Utils.convertJSON(json);
			boolean exist = false;
			for (String stock: stocks){
				// Matching is exact and case-sensitive, so "aapl" is stored alongside "AAPL"
				// rather than treated as a duplicate.
				if (symbol.equals(stock)){
					exist = true;
					break;
				}
			}
			if (!exist){
				stocks.add(symbol);
			}

			// The list is written back even when the symbol already existed, which turns the
			// default into a stored value on first call.
			JSONArray ar = new JSONArray(stocks);
			editor.putString("mystocks", ar.toString());
			// commit() writes synchronously and returns before the catch; any parse or write
			// failure is only logged and the stored list is left unchanged.
			editor.commit();
		} catch (Exception e) {
			Log.e(LOG_TAG, "error adding stock", e);
		}
	}

	/**
	 * Removes a stock symbol from the list of SharedPrefs
	 * @param context
	 * @param symbol
	 */
	public static void removeStock(Context context, String symbol){
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			String j = settings.getString("mystocks", DEFAULT_STOCKS);
			JSONArray json = new JSONArray(j);
			ArrayList<String> stocks = Utils.convertJSON(json);
			int i = -1;
			// Only the first matching entry is removed; duplicates, if present, survive one call.
			for (int index = 0; index < stocks.size(); index++){
				String stock = stocks.get(index);
				if (symbol.equals(stock)){
					i = index;
					break;
				}
			}
			// Removing an absent symbol still persists the list, so the defaults become stored
			// after this call too.
			if (i != -1){
				stocks.remove(i);
			}

			JSONArray ar = new JSONArray(stocks);
			editor.putString("mystocks", ar.toString());
			editor.commit();
		} catch (Exception e) {
			Log.e(LOG_TAG,"error removing stock", e);
		}
	}
	
	/**
	 * Gets all stock symbols from App's SharedPrefs
	 * @param context
	 * @return list of stock symbols
	 */
	public static List<String> getStocks(Context context){
		ArrayList<String> stocks;
		try{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			String j = settings.getString("mystocks", DEFAULT_STOCKS);
			JSONArray json = new JSONArray(j);
			stocks = Utils.convertJSON(json);
		} catch (Exception e) {
			// On a corrupt stored value callers get an empty list, not the defaults.
			Log.e(LOG_TAG,"error getting stocks", e);
			stocks = new ArrayList<String>();
		}
		return stocks;
	}
	
	/**
	 * Checks if stock exist in App's SharedPrefs
	 * @param context
	 * @param symbol
	 * @return true if stock exist else false
	 */
	public static boolean existStock(Context context, String symbol){
		boolean retVal = false;
		
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			String j = settings.getString("mystocks", DEFAULT_STOCKS);
			JSONArray json = new JSONArray(j);
			ArrayList<String> stocks = Utils.convertJSON(json);
			for (String stock: stocks){
				// A null symbol throws here, is caught, and the method reports false.
				if (symbol.equals(stock)){
					retVal = true;
					break;
				}
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "error getting stock", e);
		}
		
		return retVal;
	}

}
