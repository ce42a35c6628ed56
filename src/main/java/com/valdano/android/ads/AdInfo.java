/*
 * A serializable value object that describes one ad: its placement type (pre-, mid- or post-roll),
 * duration, position, size and ad count, passed to the ad playback listener callbacks.
 */
package com.valdano.android.ads;

import java.io.Serializable;

public class AdInfo implements Serializable {

    public enum AdType { preroll, midroll, postroll }
    private AdType adType;
    private long duration;
    private long position;
    private int height;
    private int width;
    private int adCount;

    public AdType getAdType() { return adType; }
    public void setAdType(AdType adType) { this.adType = adType; }

    public long getDuration() { return duration; }
    /**
     * The value is stored as given, with no unit conversion, and `getDuration` returns it
     * unchanged.
     */
    public void setDuration(long durationSeconds) { this.duration = durationSeconds; }

    public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getAdCount() { return adCount; }
    public void setAdCount(int adCount) { this.adCount = adCount; }
}
