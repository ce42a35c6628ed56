/*
 * Holds a promo's headline, body and stream text, which Gson fills from the keys named in
 * @SerializedName, and adds a check that also fills in missing values.
 */
package com.cynovan.cnnmoney.data.gson;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promo {

    @Expose
    @SerializedName("headline")
    private String headline;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("stream")
    private String stream;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * Sets each null field to an empty string as a side effect, so the getters return non-null
     * after any call. The result then depends only on stream: a null or empty stream gives false.
     */
    public boolean isValid() {
        if (stream == null) {
            stream = "";
        }
        if (headline == null) {
            headline = "";
        }
        if (body == null) {
            body = "";
        }

        return headline != null && body != null && !TextUtils.isEmpty(stream);
    }

}
