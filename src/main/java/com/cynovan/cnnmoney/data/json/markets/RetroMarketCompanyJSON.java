/*
 * Fills the inherited stock schema from an older quote response shape, using lowercase keys such
 * as ticker, value and pctChange. MarketStockJSON checks each key with has() and stops at the
 * first bad value. This class instead reads every field in its own try block, so a missing or
 * mistyped key costs only that field and the parse goes on. The objects for extended hours,
 * today's trading and growth valuation are built by their own classes.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a schema from a response that puts fields under "Api", with timestamps under Api.keys.
 * The object is marked valid unless "Api" or "keys" cannot be read.
 */
public class RetroMarketCompanyJSON extends MarketStockSchema {
    private boolean isValid = false;

    private JSONObject json = null;

    private JSONObject keyJson = null;

    private String parentTickerSymbolForStory = "";

    /**
     * If "Api" is missing, the object is marked invalid and no other field is read.
     */
    public RetroMarketCompanyJSON(JSONObject js) {
        // Runs the schema's no-argument constructor before any setter, so every field starts from
        // the schema's initial values.
        super();
        try {
            json = js.getJSONObject("Api");

        } catch (JSONException e) {
            e.printStackTrace();
            setValid(false);
            return;
        }

        // The object is marked valid as soon as Api is read, then reset to false if keys turns out
        // to be missing.
        setValid(true);

        try {
            keyJson = json.getJSONObject("keys");
        } catch (JSONException e1) {
            e1.printStackTrace();
            setValid(false);
            return;

        }

        try {
            // From here on, each failure is caught and printed locally, and nothing sets the flag
            // back to false. A response with Api and keys but no other fields therefore still ends
            // up valid.
            setDataType(json.getString("dataType"));
        } catch (JSONException e1) {
            e1.printStackTrace();

        }

        try {
            // generatedTime and generatedTimeUTC come from keys, while dataType and every field
            // after this come from Api.
            setGeneratedTime(keyJson.getString("generatedTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setGeneratedTimeUtc(keyJson.getString("generatedTimeUTC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setTicker(json.getString("ticker"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setExchange(json.getString("exchange"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setCompanyName(json.getString("companyName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setWsodIssue(json.getString("wsodIssue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setLastTradeTime(json.getString("lastTradeTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setLastTradeTimeUtc(json.getString("lastTradeTimeUTC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setValue(json.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setChange(json.getString("change"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setPctChange(json.getString("pctChange"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setHigh(json.getString("high"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setLow(json.getString("low"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setVolume(json.getString("volume"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing volume90D is ignored without printing a stack trace, unlike every other field.
        try {
            setVolume90D(json.getString("volume90D"));
        } catch (JSONException e) {
        }

        try {
            setYtdChangePct(json.getString("ytdChangePct"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setYearAgoPrice(json.getString("yearAgoPrice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setInSession(json.getString("inSession"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setDetailChart(json.getString("detailChart"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setThumbnailChart(json.getString("thumbnailChart"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Only this class sets extended hours; MarketStockJSON never reads an extendedHours
            // key.
            setExtendedHours(new MarketStockExtendedHours(json
                    .getJSONObject("extendedHours")));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            // Only getJSONObject can throw here, because the MarketsStockTodayTrading constructor
            // catches its own errors. A todaysTrading object with no keys therefore still gives a
            // non-null object whose fields are null.
            setTodayTrading((new MarketsStockTodayTrading(json
                    .getJSONObject("todaysTrading"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setGrowthValuation(new MarketStockGrowthValuation(json
                    .getJSONObject("growthValuation")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setValid(true);
    }

}
