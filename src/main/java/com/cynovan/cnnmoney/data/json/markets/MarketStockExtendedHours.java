/*
 * Holds one extended-hours trading entry as the strings the JSON gives: label, last trade time in
 * local and UTC form, value, change, percent change and the inSession flag.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketStockExtendedHours {

	private String label;
	private String lastTradeTime;
	private String lastTradeTimeUTC;
	private String value;
	private String change;
	private String pctChange;
	/**
	 * Kept as text; nothing converts it to a boolean.
	 */
	private String inSession;

/**
 * Reads each key in a separate try block, so a missing or unreadable key leaves only that field
 * null and later keys are still read. No validity flag is kept, so callers null-check each getter.
 * A null j throws NullPointerException on the first read.
 */
public MarketStockExtendedHours(JSONObject j){
	
	try {
		setLabel(j.getString("label"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setLastTradeTime(j.getString("lastTradeTime"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setLastTradeTimeUTC(j.getString("lastTradeTimeUTC"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setValue(j.getString("value"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setChange(j.getString("change"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setPctChange(j.getString("pctChange"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	try {
		setInSession(j.getString("inSession"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

public String getLabel() {
	return label;
}

public void setLabel(String label) {
	this.label = label;
}

public String getLastTradeTime() {
	return lastTradeTime;
}

public void setLastTradeTime(String lastTradeTime) {
	this.lastTradeTime = lastTradeTime;
}

public String getLastTradeTimeUTC() {
	return lastTradeTimeUTC;
}

public void setLastTradeTimeUTC(String lastTradeTimeUTC) {
	this.lastTradeTimeUTC = lastTradeTimeUTC;
}

public String getValue() {
	return value;
}

public void setValue(String value) {
	this.value = value;
}

public String getChange() {
	return change;
}

public void setChange(String change) {
	this.change = change;
}

public String getPctChange() {
	return pctChange;
}

public void setPctChange(String pctChange) {
	this.pctChange = pctChange;
}

public String getInSession() {
	return inSession;
}

public void setInSession(String inSession) {
	this.inSession = inSession;
}
}
