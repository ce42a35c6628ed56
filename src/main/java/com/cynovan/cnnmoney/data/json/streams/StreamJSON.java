/*
 * Turns one stream JSON object into a plain holder of its fields, images and cards. The
 * constructor reads each known key only if it is present and skips empty strings, so those fields
 * stay null. It builds child ImageJSON and StreamCardJSON objects and keeps only those that report
 * themselves valid. One pass ends by marking the object valid; a JSONException marks it invalid
 * instead, while fields set before the failure keep their values. A null object stays invalid,
 * with its string, image and card fields null, and the other methods are plain getters and
 * setters.
 */
package com.cynovan.cnnmoney.data.json.streams;

import android.util.Log;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamJSON {

    private static final String TAG = StreamJSON.class.getSimpleName();
    private boolean isValid;
    private String uid;
    private String url;
    private String name;
    private String ticker;
    private String created;
    private String modified;
    /**
     * Holds only the cards that parsed as valid. It is null when the key is missing or its array
     * is empty, but a zero-length array when entries existed and none survived.
     */
    private StreamCardJSON cards[];
    private ImageJSON thumbImage;
    private ImageJSON entitlementImage;
    private String adUnit;
    private String adBranding;
    /**
     * Set to 1 when a valid thumbnail was parsed and to 0 when the image array is empty. An image
     * that fails validation leaves it at its earlier value, which is 0 unless changed through the
     * setter.
     */
    private int hasThumb;
    private int hasEntitlementImage;
    private boolean isDataOnly = false;

    public StreamJSON(JSONObject stream) {
        this.hasEntitlementImage = 0;
        if (stream != null) {
            try {
                // The id is read first because both image constructors below receive getUid();
                // moving the image blocks above this would hand them null.
                if(stream.has("id")) {
                    String id = stream.getString("id");
                    if(id != null && !id.equalsIgnoreCase("")) {
                        this.setUid(id);
                    }
                }
                if(stream.has("url")) {
                    String url = stream.getString("url");
                    if(url != null && !url.equalsIgnoreCase("")) {
                        this.setUrl(url);
                        Log.d(TAG, "stream: " + url);
                    }
                }
                if(stream.has("name")) {
                    String name = stream.getString("name");
                    if(name != null && !name.equalsIgnoreCase("")) {
                        this.setName(name);
                    }
                }
                // Taken as given from the JSON and stays false when the key is absent.
                if(stream.has("is_data_only")) {
                    isDataOnly = stream.getBoolean("is_data_only");
                }
                if(stream.has("ticker_symbol")) {
                    String ticker = stream.getString("ticker_symbol");
                    if(ticker != null && !ticker.equalsIgnoreCase("")) {
                        this.setTicker(ticker);
                    }
                }
                // getJSONArray throws when the value is not an array, which aborts the rest of the
                // parse and leaves the object invalid.
                if(stream.has("image")) {
                    JSONArray image = stream.getJSONArray("image");
                    if(image != null && image.length() > 0) {
                        ImageJSON _img = new ImageJSON(image, this.getUid(),CNNMoneyStreamConfiguration.CARD_TYPE.stream_thumb.name());
                        if(_img.isValid()) {
                            this.setImage(_img);
                            this.setHasThumb(1);
                        }
                    } else {
                        this.setHasThumb(0);
                    }
                }
                if(stream.has("entitlement_image")) {
                    JSONArray entitlement_image = stream.getJSONArray("entitlement_image");
                    if(entitlement_image != null && entitlement_image.length() > 0) {
                        ImageJSON _imgEnt = new ImageJSON(entitlement_image, this.getUid(),CNNMoneyStreamConfiguration.CARD_TYPE.stream_entitlement_image.name());
                        if(_imgEnt.isValid()) {
                            this.setEntitlementImage(_imgEnt);
                            this.setHasEntitlementImage(1);
                        }
                    } else {
                        this.setHasEntitlementImage(0);
                    }
                }
                // Example: three entries holding one non-object and one card whose isValid() is
                // false yield a one-element cards array.
                if(stream.has("cards")) {
                    JSONArray cards = stream.getJSONArray("cards");
                    if(cards != null && cards.length() > 0) {
                        ArrayList<StreamCardJSON> _cards = new ArrayList<StreamCardJSON>();
                        for(int i = 0; i < cards.length(); i++) {
                            Object obj = cards.get(i);
                            if(obj != null && obj instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) obj;
                                StreamCardJSON _c = new StreamCardJSON(jsonObj);
                                if (_c != null && _c.isValid()) {
                                    _cards.add(_c);
                                }
                            } else {
                                // Non-object entries such as strings or nested arrays are logged
                                // with their class name and dropped.
                                Log.d(TAG, "not an instance of JSONObject" + obj.getClass().getName());
                            }
                        }
                        // toArray into a sized array keeps insertion order, so cards stay in feed
                        // order.
                        this.setCards(_cards.toArray(new StreamCardJSON[_cards.size()]));
                    }
                }
                // Timestamps are kept as raw strings, with no date parsing.
                if(stream.has("created")) {
                    String created = stream.getString("created");
                    if(created != null && !created.equalsIgnoreCase("")) {
                        this.setCreated(created);
                    }
                }
                if(stream.has("modified")) {
                    String modified = stream.getString("modified");
                    if(modified != null && !modified.equalsIgnoreCase("")) {
                        this.setModified(modified);
                    }
                }
                if(stream.has("ad_unit")) {
                    String adUnit = stream.getString("ad_unit");
                    if(adUnit != null && !adUnit.equalsIgnoreCase("")) {
                        this.setAdUnit(adUnit);
                    }
                }

                if(stream.has("branding")) {
                    String adBranding = stream.getString("branding");
                    if(adBranding != null && !adBranding.equalsIgnoreCase("")) {
                        this.setAdBranding(adBranding);
                    }
                }
                // Reached only when every present key parsed without exception; absent keys never
                // affect validity.
                this.setValid(true);
            } catch (JSONException e) {
                e.printStackTrace();
                this.setValid(false);
            }
        }
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    /**
     * Returns the internal array itself, so element changes made by a caller are seen by this
     * object.
     */
    public StreamCardJSON[] getCards() {
        return cards;
    }

    public void setCards(StreamCardJSON cards[]) {
        this.cards = cards;
    }

    public ImageJSON getThumbImage() {
        return thumbImage;
    }

    /**
     * Sets the image that getThumbImage returns but does not touch hasThumb, so a caller must keep
     * the flag in step.
     */
    public void setImage(ImageJSON image) {
        this.thumbImage = image;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdBranding() {
        return adBranding;
    }

    public void setAdBranding(String adBranding) {
        this.adBranding = adBranding;
    }

    public int getHasThumb() {
        return hasThumb;
    }

    public void setHasThumb(int hasThumb) {
        this.hasThumb = hasThumb;
    }

    public int getHasEntitlementImage() {
        return hasEntitlementImage;
    }

    public void setHasEntitlementImage(int hasEntitlementImage) {
        this.hasEntitlementImage = hasEntitlementImage;
    }

    public ImageJSON getEntitlementImage() {
        return entitlementImage;
    }

    public void setEntitlementImage(ImageJSON entitlementImage) {
        this.entitlementImage = entitlementImage;
    }

    public boolean isDataOnly() {
        return isDataOnly;
    }

    public void setDataOnly(boolean dataOnly) {
        isDataOnly = dataOnly;
    }
}
