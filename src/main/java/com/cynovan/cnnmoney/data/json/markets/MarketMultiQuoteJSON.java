/*
 * Turns a quotes response into a MobileApiKey holding output metadata and an array of Quote
 * objects. The constructor descends into mobileAPI, then reads keys for the metadata and markets
 * for a list of groups whose market arrays hold the quotes. Each level is checked with has()
 * before it is read, so each is optional. Quote parses its fields and derives a direction flag and
 * a percent string from percent_change. As in the other parsers, a JSONException marks the object
 * invalid and prints or logs the message, and success marks it valid.
 */
package com.cynovan.cnnmoney.data.json.markets;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketMultiQuoteJSON {


    private static final String TAG = MarketMultiQuoteJSON.class.getSimpleName();
    /**
     * Null when the response has no mobileAPI or keys object.
     */
    private MobileApiKey key;
    /**
     * Null when no non-empty market array was found. Otherwise it is sized to the last such array,
     * with null slots for quotes whose isValid is false.
     */
    private Quote[] quotes;
    /**
     * Package-private and false by default, so a null response leaves the object invalid.
     */
    boolean isValid;

    /**
     * isValid comes out true even when mobileAPI, keys or markets is absent, so callers also check
     * getKey and getQuotes for null.
     */
    public MarketMultiQuoteJSON(JSONObject data) {

        if (data != null) {

            try {

                if (data.has("mobileAPI")) {

                    JSONObject _d = data.getJSONObject("mobileAPI");

                    if (_d != null) {

                        if (_d.has("keys")) {

                            JSONObject _key = _d.getJSONObject("keys");
                            if (_key != null) {

                                MobileApiKey _mkey = new MobileApiKey(_key);
                                setKey(_mkey);

                            }

                        }

                        if (_d.has("markets")) {

                            JSONArray _da = _d.getJSONArray("markets");

                            if (_da != null && _da.length() > 0) {

                                for (int i = 0; i < _da.length(); i++) {

                                    JSONObject _ms = _da.getJSONObject(i);

                                    if (_ms != null && _ms.has("market")) {

                                        JSONArray _ma = _ms.getJSONArray("market");

                                        if (_ma != null && _ma.length() > 0) {

                                            // quotes is recreated for each markets entry that has
                                            // a non-empty market array, so only the last such
                                            // entry's quotes are kept. For example, groups of 3
                                            // and then 5 quotes leave a 5-slot array.
                                            quotes = new Quote[_ma.length()];

                                            for (int j = 0; j < _ma.length(); j++) {

                                                JSONObject _obj = _ma.getJSONObject(j);

                                                if (_obj != null) {

                                                    Quote _q = new Quote(_obj);

                                                    if (_q != null && _q.isValid()) {
                                                        quotes[j] = _q;
                                                    }

                                                }

                                            }
                                        }

                                    }

                                }

                            }

                        }


                    }

                }

                // Reached whenever no lookup threw, however much of the tree was present.
                setValid(true);

            } catch (JSONException e) {

                e.printStackTrace();
                setValid(false);

            }

        }

    }


    public MobileApiKey getKey() {
        return key;
    }

    public void setKey(MobileApiKey key) {
        this.key = key;
    }

    public Quote[] getQuotes() {
        return quotes;
    }

    public void setQuotes(Quote[] quotes) {
        this.quotes = quotes;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * Response metadata: output format and generation time in local and UTC form. Its constructor
     * is private, so only the enclosing class builds it.
     */
    public class MobileApiKey {

        private boolean isValid = false;

        private String outputFormat;
        private String generatedTime;
        private String generatedTimeUtc;

        /**
         * Each key is optional, and an absent key leaves its field null. Null data leaves isValid
         * false.
         */
        private MobileApiKey(JSONObject data) {

            if (data != null) {

                try {

                    if (data.has("outputFormat")) {
                        String _of = data.getString("outputFormat");
                        setOutputFormat(_of);
                    }
                    if (data.has("generatedTime")) {
                        String _of = data.getString("generatedTime");
                        setGeneratedTime(_of);
                    }
                    if (data.has("generatedTimeUTC")) {
                        // Reads the generatedTimeUTC key into generatedTimeUtc.
                        String _of = data.getString("generatedTimeUTC");
                        setGeneratedTimeUtc(_of);
                    }
                    setValid(true);
                } catch (JSONException e) {
                    setValid(false);
                    // Failures here are logged under the outer TAG instead of printed as a stack
                    // trace.
                    Log.d(TAG, " failed to process MobileApiKey: " + e.getMessage());
                }


            }
        }


        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public void setOutputFormat(String outputFormat) {
            this.outputFormat = outputFormat;
        }

        public void setGeneratedTime(String generatedTime) {
            this.generatedTime = generatedTime;
        }

        public void setGeneratedTimeUtc(String generatedTimeUtc) {
            this.generatedTimeUtc = generatedTimeUtc;
        }

        public String getOutputFormat() {
            return outputFormat;
        }

        public String getGeneratedTime() {
            return generatedTime;
        }

        public String getGeneratedTimeUtc() {
            return generatedTimeUtc;
        }
    }

    /**
     * One market quote that keeps every field as the string received. It adds changeDirection and
     * changeFormatted, both derived from percent_change.
     */
    public class Quote {

        /**
         * False by default, so a null data object yields an invalid quote.
         */
        private boolean isValid;
        private String symbol;
        private String display_name;
        private String company_name;
        private String exchange;
        private String realtime;
        private String percent_change;
        private String changeDirection;
        private String changeFormatted;
        private String trdprc_1;
        private String change;
        private String trd_date;
        private String yield;
        private String trdtim_1;
        private String hst_close;
        private String actvol_1;
        private String high52wk;
        private String low52wk;
        private String pe_ratio;
        private String market_cap;
        private String ytdChangePct;
        private String ytdPrice;


        /**
         * Every key is optional, and a missing key leaves its field null. The two derived fields
         * are set after all reads, so they see the final percent_change.
         */
        public Quote(JSONObject data) {

            if (data != null) {

                try {

                    if (data.has("symbol")) {
                        setSymbol(data.getString("symbol"));
                    }
                    if (data.has("display_name")) {
                        setDisplay_name(data.getString("display_name"));
                    }
                    if (data.has("company_name")) {
                        setCompany_name(data.getString("company_name"));
                    }
                    if (data.has("exchange")) {
                        setExchange(data.getString("exchange"));
                    }
                    if (data.has("realtime")) {
                        setRealtime(data.getString("realtime"));
                    }
                    if (data.has("percent_change")) {
                        setPercent_change(data.getString("percent_change"));
                    }
                    if (data.has("trdprc_1")) {
                        setTrdprc_1(data.getString("trdprc_1"));
                    }
                    if (data.has("change")) {
                        setChange(data.getString("change"));
                    }
                    if (data.has("trd_date")) {
                        setTrd_date(data.getString("trd_date"));
                    }
                    if (data.has("yield")) {
                        setYield(data.getString("yield"));
                    }
                    if (data.has("trdtim_1")) {
                        setTrdtim_1(data.getString("trdtim_1"));
                    }
                    if (data.has("hst_close")) {
                        setHst_close(data.getString("hst_close"));
                    }
                    if (data.has("actvol_1")) {
                        setActvol_1(data.getString("actvol_1"));
                    }
                    if (data.has("high52wk")) {
                        setHigh52wk(data.getString("high52wk"));
                    }
                    if (data.has("low52wk")) {
                        setLow52wk(data.getString("low52wk"));
                    }
                    if (data.has("pe_ratio")) {
                        setPe_ratio(data.getString("pe_ratio"));
                    }
                    if (data.has("market_cap")) {
                        setMarket_cap(data.getString("market_cap"));
                    }
                    if (data.has("ytdChangePct")) {
                        setYtdChangePct(data.getString("ytdChangePct"));
                    }
                    if (data.has("ytdPrice")) {
                        setYtdPrice(data.getString("ytdPrice"));
                    }

                    // For example, percent_change "-1.25" gives direction "-1" and formatted
                    // "-1.25%", and "0.80" gives "1" and "0.80%".
                    setChangeDirection(getPositive(getPercent_change()));
                    setChangeFormatted(format(getPercent_change()));

                    setValid(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    setValid(false);
                }

            }


        }


        /**
         * Appends a percent sign without parsing or rounding; Java string concatenation turns a
         * null input into the text null%.
         */
        private String format(String val) {

            String ret = val + "%";

            return ret;

        }

        /**
         * Returns "-1" when the text contains a minus sign anywhere, otherwise "1". Null and zero
         * therefore both count as positive.
         */
        private String getPositive(String change) {

            String ret = "1";

            if (change != null && change.contains("-")) {
                ret = "-1";
            }

            return ret;

        }


        public String getChangeDirection() {
            return changeDirection;
        }

        public void setChangeDirection(String changeDirection) {
            this.changeDirection = changeDirection;
        }


        public String getChangeFormatted() {
            return changeFormatted;
        }

        public void setChangeFormatted(String changeFormated) {
            this.changeFormatted = changeFormated;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getRealtime() {
            return realtime;
        }

        public void setRealtime(String realtime) {
            this.realtime = realtime;
        }

        public String getPercent_change() {
            return percent_change;
        }

        public void setPercent_change(String percent_change) {
            this.percent_change = percent_change;
        }

        public String getTrdprc_1() {
            return trdprc_1;
        }

        public void setTrdprc_1(String trdprc_1) {
            this.trdprc_1 = trdprc_1;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getTrd_date() {
            return trd_date;
        }

        public void setTrd_date(String trd_date) {
            this.trd_date = trd_date;
        }

        public String getYield() {
            return yield;
        }

        public void setYield(String yield) {
            this.yield = yield;
        }

        public String getTrdtim_1() {
            return trdtim_1;
        }

        public void setTrdtim_1(String trdtim_1) {
            this.trdtim_1 = trdtim_1;
        }

        public String getHst_close() {
            return hst_close;
        }

        public void setHst_close(String hst_close) {
            this.hst_close = hst_close;
        }

        public String getActvol_1() {
            return actvol_1;
        }

        public void setActvol_1(String actvol_1) {
            this.actvol_1 = actvol_1;
        }

        public String getHigh52wk() {
            return high52wk;
        }

        public void setHigh52wk(String high52wk) {
            this.high52wk = high52wk;
        }

        public String getLow52wk() {
            return low52wk;
        }

        public void setLow52wk(String low52wk) {
            this.low52wk = low52wk;
        }

        public String getPe_ratio() {
            return pe_ratio;
        }

        public void setPe_ratio(String pe_ratio) {
            this.pe_ratio = pe_ratio;
        }

        public String getMarket_cap() {
            return market_cap;
        }

        public void setMarket_cap(String market_cap) {
            this.market_cap = market_cap;
        }

        public String getYtdChangePct() {
            return ytdChangePct;
        }

        public void setYtdChangePct(String ytdChangePct) {
            this.ytdChangePct = ytdChangePct;
        }

        public String getYtdPrice() {
            return ytdPrice;
        }

        public void setYtdPrice(String ytdPrice) {
            this.ytdPrice = ytdPrice;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }

}
