/*
 * Parses a chart response into one object per ticker. The outer constructor walks the Symbols
 * object using the caller's tickers and builds a ChartSymbolDataJSON for each. Each of those
 * builds its series values, date labels and segment markers. Every level follows the same pattern:
 * all parsing happens in the constructor, a JSONException is printed and sets that object's
 * isValid false, and success sets it true. A failure inside an inner object stays there, so the
 * outer object can be valid while holding entries whose own isValid is false.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartJSON {

    private static final String TAG = ChartJSON.class.getSimpleName();

    /**
     * One slot per ticker, in the same order as tickers. Slots stay null when data is null or when
     * parsing stops early.
     */
    private ChartSymbolDataJSON[] symbols;
    /**
     * Stays false when the constructor gets null data.
     */
    private boolean isValid = false;
    private String[] tickers;
    /**
     * invalidSymbols and dates are filled only through their setters; the constructor leaves them
     * null.
     */
    private JSONArray invalidSymbols;
    private String[] dates;

    /**
     * tix must be non-null because its length sizes symbols before data is checked. getJSONObject
     * throws for a missing key, so one ticker absent from Symbols ends the loop and marks the
     * whole chart invalid. For example, tickers {A, B, C} with B missing give symbols {A-data,
     * null, null} and isValid false.
     */
    public ChartJSON(JSONObject data, String[] tix) {

        tickers = tix;
        symbols = new ChartSymbolDataJSON[tix.length];
        if (data != null) {

            try {
                JSONObject _obj = data.getJSONObject("Symbols");
                if (_obj != null) {

                    for (int i = 0; i < tix.length; i++) {
                        String _tix = tix[i];
                        JSONObject _dobj = _obj.getJSONObject(_tix);
                        if (_dobj != null) {
                            ChartSymbolDataJSON _cdata = new ChartSymbolDataJSON(_dobj, _tix);
                            symbols[i] = _cdata;
                        }

                    }

                }


                // InvalidSymbols is required: getJSONArray throws when it is absent, which marks
                // the chart invalid even when every ticker parsed.
                JSONArray _inv = data.getJSONArray("InvalidSymbols");
                if (_inv != null && _inv.length() > 0) {

                }

                // Reached only when every ticker and InvalidSymbols were found. Individual
                // ChartSymbolDataJSON entries may still report isValid false, so callers check
                // each one.
                setValid(true);
            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }
        }

    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String[] getTickers() {
        return tickers;
    }

    public void setTickers(String[] tickers) {
        this.tickers = tickers;
    }

    public JSONArray getInvalidSymbols() {
        return invalidSymbols;
    }

    public void setInvalidSymbols(JSONArray invalidSymbols) {
        this.invalidSymbols = invalidSymbols;
    }

    public ChartSymbolDataJSON[] getSymbols() {
        return symbols;
    }

    public void setSymbols(ChartSymbolDataJSON[] symbols) {
        this.symbols = symbols;
    }


    public String[] getDates() {
        return dates;
    }

    public void setDates(String[] dates) {
        this.dates = dates;
    }

    /**
     * Classes for parsing JSONObjects into Model Objects
     */

    public class ChartSymbolDataJSON {

        private String symbol;
        /**
         * One slot per Series entry; a slot stays null when that series failed to parse. The field
         * stays null when Series is empty.
         */
        private ChartSymbolSeriesData[] series;
        /**
         * Holds every segment, including ones whose own isValid is false.
         */
        private ChartSegment[] segments;
        private boolean isValid = false;
        /**
         * Filled from this symbol's Dates array; separate from the outer ChartJSON dates.
         */
        private String dates[];

        /**
         * Reads Series, Dates and Segments in that order, and all three keys are required. A
         * missing key throws and marks this symbol invalid, while whatever was built before it is
         * kept.
         */
        public ChartSymbolDataJSON(JSONObject data, String ftix) {
            symbol = ftix;
            try {
                JSONArray _ds = data.getJSONArray("Series");
                if (_ds != null && _ds.length() > 0) {

                    series = new ChartSymbolSeriesData[_ds.length()];

                    for (int i = 0; i < _ds.length(); i++) {

                        JSONObject _obj = _ds.getJSONObject(i);
                        if (_obj != null) {
                            ChartSymbolSeriesData _ods = new ChartSymbolSeriesData(_obj);
                            if (_ods.isValid()) {
                                series[i] = _ods;
                            }
                        }

                    }

                }

                JSONArray _dat = data.getJSONArray("Dates");
                // An empty Dates array leaves dates null.
                if (_dat != null && _dat.length() > 0) {
                    String[] _dates = new String[_dat.length()];
                    for (int i = 0; i < _dat.length(); i++) {
                        String _val = _dat.getString(i);
                        if (_val != null) {
                            _dates[i] = _val;
                        }
                    }
                    // Calls this inner class's setDates, not the outer one's.
                    setDates(_dates);
                }

                JSONArray _seg = data.getJSONArray("Segments");
                if (_seg != null) {

                    segments = new ChartSegment[_seg.length()];

                    for (int i = 0; i < _seg.length(); i++) {

                        // A non-object entry throws here, which skips the remaining segments and
                        // marks the symbol invalid.
                        segments[i] = new ChartSegment(_seg.getJSONObject(i));

                    }

                }

                setValid(true);
            } catch (JSONException e) {

                e.printStackTrace();
                setValid(false);

            }

        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public ChartSymbolSeriesData[] getSeries() {
            return series;
        }

        public void setSeries(ChartSymbolSeriesData[] series) {
            this.series = series;
        }

        public String[] getDates() {
            return dates;
        }

        public void setDates(String[] dates) {
            this.dates = dates;
        }

        public ChartSegment[] getSegments() {
            return segments;
        }

        public void setSegments(ChartSegment[] segments) {
            this.segments = segments;
        }
    }

    /**
     * One numeric series of a symbol, with its min, max, values, currency and UTC offset. Every
     * key is required, and a missing one stops parsing with the earlier fields already set.
     */
    public class ChartSymbolSeriesData {

        private String elementID;
        private String provider;
        private double min;
        private double max;
        private double values[];
        private boolean isValid = false;
        private String currency;
        private double utcOffsetMinutes;
        /**
         * Equals values.length once values are parsed. It stays 0 while values stays null for an
         * empty array.
         */
        private int valuesCnt;

        public ChartSymbolSeriesData(JSONObject data) {

            try {
                String value = data.getString("elementID");
                if (value != null) {
                    setElementID(value);
                }
                value = data.getString("provider");
                if (value != null) {
                    setProvider(value);
                }
                setMin(data.getDouble("min"));
                setMax(data.getDouble("max"));

                // An empty values array leaves values null and valuesCnt 0, so callers check for
                // null before indexing.
                JSONArray jvalues = data.getJSONArray("values");
                if (jvalues != null && jvalues.length() > 0) {
                    double _valArray[] = new double[jvalues.length()];
                    setValuesCnt(jvalues.length());
                    for (int i = 0; i < jvalues.length(); i++) {
                        _valArray[i] = jvalues.getDouble(i);
                    }
                    setValues(_valArray);
                }

                // Read after values, so a missing offset marks the series invalid even though
                // values are already stored.
                setUtcOffsetMinutes(data.getDouble("utcOffsetMinutes"));

                value = data.getString("currency");
                if (value != null) {
                    setCurrency(value);
                }

                setValid(true);
            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }

        }

        public int getValuesCnt() {
            return valuesCnt;
        }

        public void setValuesCnt(int valuesCnt) {
            this.valuesCnt = valuesCnt;
        }

        public String getElementID() {
            return elementID;
        }

        public void setElementID(String elementID) {
            this.elementID = elementID;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double[] getValues() {
            return values;
        }

        public void setValues(double[] values) {
            this.values = values;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public double getUtcOffsetMinutes() {
            return utcOffsetMinutes;
        }

        public void setUtcOffsetMinutes(double utcOffsetMinutes) {
            this.utcOffsetMinutes = utcOffsetMinutes;
        }
    }

    /**
     * One marker on a symbol's chart: flag type, start position, flag names, and local and UTC
     * times.
     */
    public class ChartSegment {
        private int flagType;
        private double beginPos;
        private String flagNames[];
        /**
         * Holds the value read from the localDateTime key.
         */
        private String localDataTime;
        private String utcDateTime;
        private boolean isValid = false;

        public ChartSegment(JSONObject data) {

            try {

                flagType = data.getInt("flagType");

                beginPos = data.getDouble("beginPos");

                JSONArray _fln = data.getJSONArray("flagNames");
                // An empty flagNames array leaves the field null rather than an empty array.
                if (_fln != null && _fln.length() > 0) {
                    flagNames = new String[_fln.length()];
                    for (int i = 0; i < _fln.length(); i++) {
                        flagNames[i] = _fln.getString(i);
                    }
                }

                String value = data.getString("localDateTime");
                if (value != null) {
                    setLocalDataTime(value);
                }

                value = data.getString("utcDateTime");
                if (value != null) {
                    setUtcDateTime(value);
                }


                // Set only when all five keys were read.
                setValid(true);

            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }

        }

        public int getFlagType() {
            return flagType;
        }

        public void setFlagType(int flagType) {
            this.flagType = flagType;
        }

        public double getBeginPos() {
            return beginPos;
        }

        public void setBeginPos(double beginPos) {
            this.beginPos = beginPos;
        }

        public String getLocalDataTime() {
            return localDataTime;
        }

        public void setLocalDataTime(String localDataTime) {
            this.localDataTime = localDataTime;
        }

        public String getUtcDateTime() {
            return utcDateTime;
        }

        public void setUtcDateTime(String utcDateTime) {
            this.utcDateTime = utcDateTime;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public String[] getFlagNames() {
            return flagNames;
        }

        public void setFlagNames(String[] flagNames) {
            this.flagNames = flagNames;
        }
    }

}
