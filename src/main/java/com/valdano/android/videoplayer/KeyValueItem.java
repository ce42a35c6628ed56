package com.valdano.android.videoplayer;

/**
 * One timed-metadata pair (an ID3 frame id and its value) handed to the playback listeners.
 */
public class KeyValueItem {
    /**
     * Set once; neither key nor value is checked for null.
     */
    public final String key;
    public final String value;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
