/*
 * Copies a stock's trading figures for the day from a JSON object into strings, each in its own
 * try block, so a missing key leaves only that field null. Market cap and dividend yield have
 * their "--" placeholder turned into an empty string. The other fields keep whatever text the feed
 * sends.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketsStockTodayTrading {

    private String previousClose; // todaysTrading": {
    // "previousClose": 49.64,
    private String todaysOpen; // "todaysOpen": 49.88,
    /**
     * The range is kept as one string; no high or low is split out of it here.
     */
    private String daysRange;// "daysRange": "49.575 - 50.67",
    private String volume;// "volume": 3099409,
    private String averageVolume;// "averageVolume": 3033190,
    private String marketCap;// "marketCap": "$59.6B",
    private String dividendYield;// "dividendYield": "0.6906760967036265",

    public MarketsStockTodayTrading(JSONObject j) {
        try {
            previousClose = j.getString("previousClose");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            todaysOpen = j.getString("todaysOpen");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            daysRange = j.getString("daysRange");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            volume = j.getString("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            averageVolume = j.getString("averageVolume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            marketCap = j.getString("marketCap");
            // With marketCap set to "--", the getter returns "". With the key missing, it returns
            // null, so callers that check only for empty text still need a null check.
            if (marketCap.equalsIgnoreCase("--")) {
                marketCap = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dividendYield = j.getString("dividendYield");
            // The same mapping as for marketCap applies here: a dividend yield of "--" comes back
            // as "".
            if (dividendYield.equalsIgnoreCase("--")) {
                dividendYield = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPreviousClose() {
        return previousClose;
    }

    public String getTodaysOpen() {
        return todaysOpen;
    }

    public String getDaysRange() {
        return daysRange;
    }

    public String getVolume() {
        return volume;
    }

    public String getAverageVolume() {
        return averageVolume;
    }

    public String getMarketCap() {
        return marketCap;
    }

    public String getDividendYield() {
        return dividendYield;
    }

}
