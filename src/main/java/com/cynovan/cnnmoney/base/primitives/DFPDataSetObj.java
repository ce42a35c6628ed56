/*
 * Mutable bean that carries one ad slot's values between storage and ad code. Setters store
 * whatever they are given without checks, so any field may stay null.
 */
package com.cynovan.cnnmoney.base.primitives;

/**
 * Plain holder for one ad slot of a card (dfp_dataset_table row); all fields stay as unparsed strings.
 */
public class DFPDataSetObj {

    private String uid;
    private String adUnitId;
    private String adDisplayName;
    private String adMStream;
    private String adPosition;
    private String adStream;
    /**
     * Width and height are text, so code that sizes an ad must parse them and handle null or
     * non-numeric values itself.
     */
    private String adWidth;
    private String adHeight;
    /**
     * All sizes for the slot are held in this one string; this class does not split or validate
     * it.
     */
    private String adSizes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdDisplayName() {
        return adDisplayName;
    }

    public void setAdDisplayName(String adDisplayName) {
        this.adDisplayName = adDisplayName;
    }

    public String getAdMStream() {
        return adMStream;
    }

    public void setAdMStream(String adMStream) {
        this.adMStream = adMStream;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public String getAdStream() {
        return adStream;
    }

    public void setAdStream(String adStream) {
        this.adStream = adStream;
    }

    public String getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }

    public String getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }

    public String getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(String adSizes) {
        this.adSizes = adSizes;
    }
}
