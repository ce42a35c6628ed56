/*
 * Parses one ticker search result into an id, a url, a symbol, a stream name, a thumbnail and a
 * data-only flag, most of them taken from a nested "fields" object. After parsing, the id is
 * passed to MyStreamsHelper.isMyStreamByUID to set isAdded. The public string constants spell out
 * the key names involved.
 */
package com.cynovan.cnnmoney.data.json.markets;

import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketTickerSearch {
    /**
     * The string fields start as "", so a missing key reads back as empty rather than null. The id
     * and fields members start as null.
     */
    protected String url = "";

    protected JSONObject fields;

    protected String stream_name = "";

    protected String id;

    protected String symbol = "";

    protected String thumbnail = "";

    protected boolean isAdded = false;

    protected boolean data_only;

    /**
     * These constants hold the same key names that the constructor reads as literals, and IS_ADDED
     * names the isAdded flag.
     */
    public static final String URL = "url";

    public static final String SYMBOL = "symbol";

    public static final String FIELDS = "fields";

    public static final String STREAM_NAME = "stream_name";

    public static final String ID = "id";

    public static final String THUMBNAIL = "thumbnail";

    public static final String DATA_ONLY = "data_only";

    public static final String IS_ADDED = "isAdded";

    /**
     * Null data leaves every field at its initial value. A JSONException, such as a "fields" value
     * that is not an object, skips every step after it, including the isAdded lookup, which then
     * stays false.
     */
    public MarketTickerSearch(JSONObject data) {
        if (data != null) {
            try {
                if (data.has("id")) {
                    setId(data.getString("id"));
                }
                if (data.has("url")) {
                    // fields.url, read further down, takes precedence over this one.
                    setUrl(data.getString("url"));
                }
                if (data.has("fields")) {
                    setFields(data.getJSONObject("fields"));
                }
                // fields is only set when the "fields" key exists. Without it, fields stays null
                // and these lookups are skipped.
                if (fields != null && fields.has("stream_name")) {
                    setStream_name(fields.getString("stream_name"));
                }
                if (fields != null && fields.has("symbol")) {
                    setSymbol(fields.getString("symbol"));
                }
                if (fields != null && fields.has("data_only")) {
                    // Only the key's presence counts, not its value: "data_only": false still sets
                    // the flag to true.
                    setData_only(true);
                }
                if (fields != null && fields.has("thumbnail")) {
                    setThumbnail(fields.getString("thumbnail"));
                }
                if (fields != null && fields.has("url")) {
                    setUrl(fields.getString("url"));
                }

                // isAdded is computed from id after every parse step.
                if (MyStreamsHelper.isMyStreamByUID(id)) {
                    isAdded = true;
                } else {
                    isAdded = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONObject getFields() {
        return fields;
    }

    public void setFields(JSONObject fields) {
        this.fields = fields;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public boolean getData_only() {
        return data_only;
    }

    public void setData_only(boolean data_only) {
        this.data_only = data_only;
    }

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * Lets callers change the flag after construction, overriding the value computed from id.
     */
    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }


}
