/*
 * Reads one competitor's company name, symbol, change and change percent strings from a JSON
 * object. Each key is read in its own try block, so a missing key leaves only that field null
 * while the rest are still read. The fields have getters only and no validity flag.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketStockCompetitors {

	private  String companyName;
	private  String symbol;
	private  String change;
	private  String changePercent;
	
	public MarketStockCompetitors(JSONObject j){
		
		try {
			companyName = j.getString("companyName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			symbol = j.getString("symbol");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			change = j.getString("change");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			changePercent = j.getString("changePercent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getChange() {
		return change;
	}

	public String getChangePercent() {
		return changePercent;
	}
	
	
	
}
