/*
 * Holds a stock's growth and valuation figures, each copied from a JSON object as a string in its
 * own try block, so one missing key leaves only that field null. Of all the fields, only the
 * price/earnings ratio has its "--" placeholder turned into an empty string.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketStockGrowthValuation {
    private String earningsGrowthPrevYr; // "growthValuation": {
    // "earningsGrowthPrevYr": 2,
    private String earningsGrowthNxtYr;// "earningsGrowthNxtYr": -12.9,
    private String earningsGrowthNxt5Yr;// "earningsGrowthNxt5Yr": 7.3,
    private String revenueGrowthPrevYr;// "revenueGrowthPrevYr": 3.1,
    private String peRatio;// "peRatio": 34.01,
    private String priceSales;// "priceSales": 1.38,
    private String priceBook;// "priceBook": 4.69

    /**
     * Each read stands alone. The constructor never throws for a missing key and reports nothing
     * to the caller.
     */
    public MarketStockGrowthValuation(JSONObject j) {
        try {
            earningsGrowthPrevYr = j.getString("earningsGrowthPrevYr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            earningsGrowthNxtYr = j.getString("earningsGrowthNxtYr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            earningsGrowthNxt5Yr = j.getString("earningsGrowthNxt5Yr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            revenueGrowthPrevYr = j.getString("revenueGrowthPrevYr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            peRatio = j.getString("peRatio");
            // Only this field maps "--" to "", so callers can test it for emptiness; the other
            // fields return "--" unchanged if the feed sends it. A failed read leaves peRatio
            // null, so getPeRatio may return null, "" or a number as text.
            if (peRatio.equalsIgnoreCase("--")) {
                peRatio = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            priceSales = j.getString("priceSales");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            priceBook = j.getString("priceBook");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getEarningsGrowthPrevYr() {
        return earningsGrowthPrevYr;
    }

    public String getEarningsGrowthNxtYr() {
        return earningsGrowthNxtYr;
    }

    public String getEarningsGrowthNxt5Yr() {
        return earningsGrowthNxt5Yr;
    }

    public String getRevenueGrowthPrevYr() {
        return revenueGrowthPrevYr;
    }

    public String getPeRatio() {
        return peRatio;
    }

    public String getPriceSales() {
        return priceSales;
    }

    public String getPriceBook() {
        return priceBook;
    }
}
