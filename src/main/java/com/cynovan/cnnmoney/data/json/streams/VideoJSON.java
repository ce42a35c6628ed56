/*
 * Reads one video entry from a JSON object into a holder tagged with the id of the item that
 * contains it. Each known key is copied only when present. The site section id is rewritten on the
 * way in by joining a fixed prefix, the device form and the raw value. The object becomes valid
 * only when the JSON is non-null and every present key parses. On a JSONException it is invalid,
 * though fields set before the failure remain.
 */
package com.cynovan.cnnmoney.data.json.streams;

import com.cynovan.cnnmoney.data.VideoPlayerDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJSON {

    private static final String TAG = VideoJSON.class.getSimpleName();
    private static final String FW_SITE_SECTION_ID_PREFIX = "cnnmoney.com_mobile_moneystream_android";
    private static final String FW_STR_TAB = "tab";
    private static final String FW_STR_PHONE = "phone";
    private boolean isValid = false;
    private String parentUid;
    private String videoUid;
    private String videoAssetId;
    private String url;
    private String duration;
    private String ssid;
    private String profileAndroid;
    private String mstream;
    /**
     * A value of 1 means ad sensitive; it stays 1 unless is_ad_sensitive is present and false.
     */
    private int adSensitive = 1;

    public VideoJSON(JSONObject json, String parentId) {

        // The parent id is stored before and apart from JSON parsing, so it is set even when the
        // video JSON is null or malformed.
        if (parentId != null && !parentId.isEmpty()) {
            this.setParentUid(parentId);
        }

        try {
            if (json != null) {

                if (json.has("id")) {
                    this.setVideoUid(json.getString("id"));
                }
                if (json.has("asset_id")) {
                    this.setVideoAssetId(json.getString("asset_id"));
                }
                if (json.has("url")) {
                    this.setUrl(json.getString("url"));
                }
                if (json.has("duration")) {
                    this.setDuration(json.getString("duration"));
                }
                if (json.has("ssid")) {
                    this.setSsid(json.getString("ssid"));
                }
                if (json.has("profile_android")) {
                    this.setProfileAndroid(json.getString("profile_android"));
                }
                if (json.has("mstream")) {
                    this.setMstream(json.getString("mstream"));
                }
                if (json.has("is_ad_sensitive")) {
                    boolean is = json.getBoolean("is_ad_sensitive");
                    if (is) {
                        this.setAdSensitive(1);
                    }
                    else {
                        this.setAdSensitive(0);
                    }
                }

                this.setValid(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.setValid(false);
        }
    }

    public int getAdSensitive() {
        return adSensitive;
    }

    public void setAdSensitive(int adSensitive) {
        this.adSensitive = adSensitive;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public String getVideoUid() {
        return videoUid;
    }

    public void setVideoUid(String videoUid) {
        this.videoUid = videoUid;
    }

    public String getVideoAssetId() {
        return videoAssetId;
    }

    public void setVideoAssetId(String videoAssetId) {
        this.videoAssetId = videoAssetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Stores a composed value, not the argument: on a handset, ssid "42" becomes the prefix
     * followed by "phone_42", and "tab_42" otherwise. Passing getSsid() back in would add the
     * prefix twice. The VideoPlayerDataManager singleton must be reachable when this runs.
     */
    public void setSsid(String ssid) {
        StringBuilder finalSSID = new StringBuilder();
        finalSSID.append(FW_SITE_SECTION_ID_PREFIX)
                .append(VideoPlayerDataManager.getInstance().isHandset() ? FW_STR_PHONE : FW_STR_TAB)
                .append("_")
                .append(ssid);
        this.ssid = finalSSID.toString();
    }

    public String getProfileAndroid() {
        return profileAndroid;
    }

    public void setProfileAndroid(String profileAndroid) {
        this.profileAndroid = profileAndroid;
    }

    public String getMstream() {
        return mstream;
    }

    public void setMstream(String mstream) {
        this.mstream = mstream;
    }
}
