/*
 * Holds one video's identifiers, URL, duration and stream fields as plain strings with getters and
 * setters, plus an int ad-sensitivity value. No constructor is declared, so the strings start null
 * and the int starts at zero.
 */
package com.cynovan.cnnmoney.base.primitives;

public class VideoDataSetObj {

    private String videoUID;
    private String videoAssetId;
    private String url;
    /**
     * Stored as a string; nothing here parses it or checks its format.
     */
    private String duration;
    private String ssid;
    private String profile;
    private String mstream;
    /**
     * Another video's UID, linked only by the caller; nothing here checks it.
     */
    private String parentUid;
    /**
     * An int rather than a boolean; the class applies no range and returns whatever was set.
     */
    private int isAdSensitive;

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String mParentUid) {
        this.parentUid = mParentUid;
    }

    public String getVideoUID() {
        return videoUID;
    }

    public void setVideoUID(String mVideoUID) {
        this.videoUID = mVideoUID;
    }

    public String getVideoAssetId() {
        return videoAssetId;
    }

    public void setVideoAssetId(String mVideoAssetId) {
        this.videoAssetId = mVideoAssetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String mUrl) {
        this.url = mUrl;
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

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getMstream() {
        return mstream;
    }

    public void setMstream(String mstream) {
        this.mstream = mstream;
    }

    public int getIsAdSensitive() {
        return isAdSensitive;
    }

    public void setIsAdSensitive(int isAdSensitive) {
        this.isAdSensitive = isAdSensitive;
    }

}
