package com.ixdenor.analytics.mobile.trn;

/**
 * The playback events of a video ad that a tracker takes.
 */
public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    /**
     * Only COMPLETE and STOPPED end tracking in ReactiveVideoTracker.
     */
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_STOPPED
}
