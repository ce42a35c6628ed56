/*
 * Number helpers that turn quote strings into doubles and display text, plus checks for email,
 * username and password input and a JSON-array-to-list copy. Parsers return 0.0 or "0.00" on null
 * or unparseable input and log the error instead of throwing. formatMarketValues relies on
 * normalisePCTValue to reparse its scaled value.
 */
package com.cynovan.cnnmoney.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CNNMoneyTextUtils {
	
	private static final CNNMoneyTextUtils instance = new CNNMoneyTextUtils();
	private static final String TAG = CNNMoneyTextUtils.class.getSimpleName();
	
	public CNNMoneyTextUtils getInstance() {
		return instance;
	}
	
	
	/**
	 * Returns the parsed value, or 0.0 for null or text such as "abc", which is logged. Commas are
	 * not stripped, so "1,234" also gives 0.0.
	 */
	public static double normaliseCHNGValue(String value){
		double chValue = 0.00;
		try {
			if (value != null) {
				chValue = Double.valueOf(value);
			}
		} catch (NumberFormatException e) {
			// log error and return the default
			e.printStackTrace();
			Log.e(TAG, " ERROR parsing string to double: "+value);
		}
		return chValue;
	}
	
	/**
	 * The sign is dropped and the integer part grouped in threes, so -1234.5 gives "1,234.50".
	 */
	public static String changeValueString(double chValue){
		
		double absChangeValue = Math.abs(chValue);
		DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
		return formatter.format(absChangeValue);
	}
	
	public static String changeValueString(String chValueString){
		String result = "";
		if (chValueString == null ) {
			result = changeValueString(0);
		} else {
			// Everything but digits and dots is removed, so "-1,234.5" becomes "1234.5" and prints
			// "1,234.50". Text with two dots, such as "1.2.3", throws an uncaught
			// NumberFormatException.
			chValueString = chValueString.replaceAll("[^0-9.]", "");
			if (chValueString.length() == 0) {
				result = changeValueString(0);
			} else {
				double chValue = Double.parseDouble(chValueString);
				result = changeValueString(chValue);
			}
		}
		
		return result;
	}
	

	public static String getFormattedTickerChange(String changePct, String dir){
		String ret = "";
		// A quote without a percent change gives an empty text. A null dir throws here. Any value
		// other than "1" gets no sign, so negative values keep only the minus sign from their own
		// text.
		if (changePct == null) {
			return ret;
		}
		if(dir.equalsIgnoreCase("1")) {
			ret+="+";
		}
		// The double is appended as Java prints it, so "0.5" with dir "1" gives "+0.5%".
		// Non-numeric text throws NumberFormatException.
		ret+=(Double.parseDouble(changePct)*100)/100;
		ret+="%";
		return ret;
	}

	/*
	 * Here it appends a positive or negative sign to the change value
	 * to indicate wether its market increase. Used in Market Ticker.
	 */
	public static String getFormattedTickerValueChange(String changeValue, String direction){
		String sign = "";
		// A null direction throws here.
		if(direction.equalsIgnoreCase("1")) {
			sign = "+";
		}		
		String ret = sign + changeValue;
		
		try {
			// Commas are removed before parsing, so "1,234.5" with direction "1" gives "+1234.5".
			// If parsing fails, ret keeps the sign plus the original text.
			ret = sign + Double.parseDouble(changeValue.contains(",") ? changeValue.replaceAll(",", "") : changeValue);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
		return ret;
	}
	
 	/**
 	 * Only changePct is read. Any '-' in it gives "-1", so "-0.3" gives "-1", while null or "0.3"
 	 * gives "1".
 	 */
 	public static String getPositiveNegativeMarketDirection(String change, String changePct){
		String ret = "1";
		if(changePct != null && changePct.contains("-")){
			ret="-1";
		}
		return ret;
	}
	
	public static String normaliseCHNGValueToString(String value){
		String chValueStr = "0.00";
		try {
			if (value != null) {
				value = value.replace(",", "");
				// Commas are stripped and the absolute value is rounded half-up to two places.
				// "-1,234.567" gives "1234.57", but "1.50" gives "1.5", and values of 10 million
				// or more print in exponent form, such as "1.2345678E7".
				BigDecimal bd = new BigDecimal(Math.abs(Double.valueOf(value)));
			    bd = bd.setScale(2, RoundingMode.HALF_UP);
			    chValueStr = String.valueOf(bd.doubleValue());
			}
		} catch (NumberFormatException e) {
			// log error and return the default
			e.printStackTrace();
			Log.e(TAG, " ERROR parsing string to double: "+value);
		}
		return chValueStr;
	}
	
	/**
	 * Same as normaliseCHNGValue, except that it does not print the stack trace.
	 */
	public static double normalisePCTValue(String value){
		double chValue = 0.00;
		try {
			if (value != null) {
				chValue = Double.valueOf(value);
			}
		} catch (NumberFormatException e) {
			// log error and return the default
			Log.e(TAG, " ERROR parsing string to double: "+value);
		}
		return chValue;
	}
	
	public static String formatMarketValues(double value) {
	    NavigableMap<Double,String> suffixes = new TreeMap<Double,String>();
	    suffixes.put(1_000.0, "k");
	    suffixes.put(1_000_000.0, "M");
	    suffixes.put(1_000_000_000.0, "B");
	    suffixes.put(1_000_000_000_000.0, "T");
	    suffixes.put(1_000_000_000_000_000.0, "P");
	    suffixes.put(1_000_000_000_000_000_000.0, "E");
	    
	    String formattedString = "";
	    
	    if (value < 0) return "-" + formatMarketValues(-value);
	    // Values below 1000 print with two decimals, so 999 gives "999.00". The separator follows
	    // the default locale.
	    if (value < 1000) return String.format("%.2f", value);
	    
	    // floorEntry picks the largest threshold not above the value. For 1,234,567 that is 1e6
	    // with "M". Dividing by a tenth of it gives 12.34567, and truncated/10 prints as "1.23M".
	    Map.Entry<Double, String> e = suffixes.floorEntry(value);
	    Double divideBy = e.getKey();
	    String suffix = e.getValue();
	    
	    double truncated = normalisePCTValue(""+(value/((divideBy/10))));
	    boolean hasDecimal = truncated < 100;
	    
	    if(hasDecimal){
	    	formattedString = truncated/10 != (truncated/10) ? String.format("%.2f", truncated/10) + suffix : String.format("%.2f", truncated/10) + suffix;
	    }else{
	    	formattedString = String.format("%.2f", truncated/10) + suffix;
	    }
	    
	    return formattedString;
	}

	public static String formatURLtoSummaryId(String refreshUrl) {

		String summaryId = "";

		return summaryId;
	}

	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Any non-empty text passes; there is no length or character check.
	 */
	public final static boolean isValidUsername(CharSequence target) {
		return !TextUtils.isEmpty(target);
	}

	public final static int MIN_PASSWORD_LENGTH = 6;
	public final static int MAX_PASSWORD_LENGTH = 10;
	public final static String SPECIAL_CHARACTERS = "!@#$%^&*()~`-=_+[]{}|:\";\',./<>?";
	public static boolean isAcceptablePassword(String password) {
		if (TextUtils.isEmpty(password)) return false; // Not empty
		// Trimming happens before the length check, so "  abc123  " counts as 6 characters and
		// passes. A space inside the password is rejected below.
		password = password.trim();
		{
			int len = password.length();
			if (len < MIN_PASSWORD_LENGTH || len > MAX_PASSWORD_LENGTH) return false; // Length cannot be less than 6 or greater than 10
		}
		
		char[] chars = password.toCharArray();
		for (char c : chars)
		{
			// Character.isUpperCase and isLowerCase also accept non-ASCII letters such as 'É'.
			if (!Character.isUpperCase(c) && !Character.isLowerCase(c) && !Character.isDigit(c) && SPECIAL_CHARACTERS.indexOf(String.valueOf(c)) < 0 ) return false; // Illegal character, must be Upper case OR Lower case OR numeric OR special chars
		}
		return true;
	}
	

	public static ArrayList<String> convertJSON(JSONArray json) throws JSONException {
	    ArrayList<String> list = new ArrayList<String>();
	    for (int i = 0; i < json.length(); i++) {
	        // Each element must be a String; a number or JSONObject.NULL throws
	        // ClassCastException.
	        list.add((String) json.get(i));
	    }
	    return list;
	}

	/**
	 * Zero counts as positive, so "0" gives true, while "-0.1", null and "abc" give false.
	 */
	public static boolean isStringValuePositive(String value){
		if (value == null) return false;
		try {
			return !(Double.valueOf(value) < 0);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
}
