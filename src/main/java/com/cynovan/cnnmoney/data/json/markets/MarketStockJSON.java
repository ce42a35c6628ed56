/*
 * Fills the inherited stock schema from a quote response whose fields sit under a top-level "Api"
 * object. Each scalar is copied through an inherited setter only when its key exists, so absent
 * keys keep whatever the schema already holds. The todaysTrading, growthValuation, competitors and
 * financials objects are handed to their own parser classes. All reads share one try block, so the
 * first value of the wrong type stops the parse and marks the object invalid, keeping the fields
 * already set.
 */
package com.cynovan.cnnmoney.data.json.markets;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketStockJSON extends MarketStockSchema {
    private static final String TAG = MarketStockJSON.class.getSimpleName();

    /**
     * With null input nothing is read or logged. With a missing "Api" or "keys", an error is
     * logged. In all three cases setValid is never called, so the validity flag keeps the value
     * the schema starts with.
     */
    public MarketStockJSON(JSONObject data) {
        if (data != null) {
            try {
                if (data.has("Api")) {
                    JSONObject json = data.getJSONObject("Api");
                    // The "keys" object only has to be present for the copy to go ahead; every
                    // value below is read from Api itself, not from keys.
                    if (json != null && json.has("keys")) {
                        JSONObject keyJson = json.getJSONObject("keys");
                        // These key names, such as Symbol and LastPrice, differ from the ones
                        // RetroMarketCompanyJSON reads for the same setters (ticker, value), so
                        // each class fits one response shape.
                        if (json.has("Symbol")) {
                            String parentTickerSymbolForStory = json
                                    .getString("Symbol");
                            setTicker(parentTickerSymbolForStory);
                        }
                        if (json.has("Exchange")) {
                            setExchange(json.getString("Exchange"));
                        }
                        if (json.has("Name")) {
                            setCompanyName(json.getString("Name"));
                        }
                        if (json.has("WsodIssue")) {
                            setWsodIssue(json.getString("WsodIssue"));
                        }
                        if (json.has("lastTradeTime")) {
                            setLastTradeTime(json.getString("lastTradeTime"));
                        }
                        if (json.has("lastTradeTimeUTC")) {
                            setLastTradeTimeUtc(json
                                    .getString("lastTradeTimeUTC"));
                        }
                        if (json.has("LastPrice")) {
                            setValue(json.getString("LastPrice"));
                        }
                        if (json.has("Change")) {
                            setChange(json.getString("Change"));
                        }
                        if (json.has("PercentChange")) {
                            setPctChange(json.getString("PercentChange"));
                        }
                        if (json.has("TodaysHigh")) {
                            setHigh(json.getString("TodaysHigh"));
                        }
                        if (json.has("TodaysLow")) {
                            setLow(json.getString("TodaysLow"));
                        }
                        if (json.has("Volume")) {
                            setVolume(json.getString("Volume"));
                        }
                        if (json.has("Volume90dAverage")) {
                            setVolume90D(json.getString("Volume90dAverage"));
                        }
                        if (json.has("ytdChangePct")) {
                            setYtdChangePct(json.getString("ytdChangePct"));
                        }
                        if (json.has("yearAgoPrice")) {
                            setYearAgoPrice(json.getString("yearAgoPrice"));
                        }
                        if (json.has("inSession")) {
                            setInSession(json.getString("inSession"));
                        }
                        if (json.has("detailChart")) {
                            setDetailChart(json.getString("detailChart"));
                        }
                        if (json.has("thumbnailChart")) {
                            setThumbnailChart(json.getString("thumbnailChart"));
                        }
                        if (json.has("_52WeekHigh")) {
                            setYearHigh(json.getString("_52WeekHigh"));
                        }
                        if (json.has("_52WeekLow")) {
                            setYearLow(json.getString("_52WeekLow"));
                        }
                        if (json.has("MarketCap")) {
                            setMarketCap(json.getString("MarketCap"));
                        }
                        if (json.has("DividendYield")) {
                            setDividendYield(json.getString("DividendYield"));
                        }
                        if (json.has("PERatio")) {
                            setPERatio(json.getString("PERatio"));
                        }
                        if (json.has("Open")) {
                            setOpen(json.getString("Open"));
                        }
                        if (json.has("PrevClose")) {
                            setPrevClose(json.getString("PrevClose"));
                        }
                        if (json.has("todaysTrading")) {
                            // getJSONObject throws if todaysTrading is present but is not an
                            // object, which ends the whole parse through the catch below. The
                            // nested constructor catches its own missing keys, so those never
                            // reach this block. The same holds for growthValuation and financials.
                            setTodayTrading(new MarketsStockTodayTrading(json
                                    .getJSONObject("todaysTrading")));
                        }
                        if (json.has("growthValuation")) {
                            setGrowthValuation(new MarketStockGrowthValuation(
                                    json.getJSONObject("growthValuation")));
                        }
                        if (json.has("competitors")) {
                            setCompetitors(parseCompetitors(json
                                    .getJSONArray("competitors")));
                        }
                        if (json.has("financials")) {
                            setFinancials(new MarketStockFinancials(json
                                    .getJSONObject("financials")));
                        }

                        // Reached only if no read above threw, so a valid object may still lack
                        // any field whose key was absent.
                        setValid(true);
                    } else {
                        Log.e(TAG, " MAJOR ERROR key");
                    }
                } else {
                    Log.e(TAG, "MAJOR failure: " + data.toString());
                }
            } catch (JSONException e) {
                setValid(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one competitor per array element, keeping positions aligned with the input, and
     * returns null for null input. Each element has its own try block, so a bad element leaves a
     * null in its slot while the rest still parse. For three elements where the second is not an
     * object, the result is [c0, null, c2].
     */
    private MarketStockCompetitors[] parseCompetitors(JSONArray jA) {
        MarketStockCompetitors[] arr;
        if (jA != null) {
            arr = new MarketStockCompetitors[jA.length()];
            for (int i = 0; i < jA.length(); i++) {
                try {
                    arr[i] = new MarketStockCompetitors(jA.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            arr = null;
        }
        return arr;
    }
}
