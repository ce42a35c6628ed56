package com.ixdenor.analytics.mobile.trn;

/**
 * One playback event of a video ad, with the ad's playhead in ms.
 */
public class MoatAdEvent {
    /** The playhead value for an event sent without a playhead. */
    public static final Integer TIME_UNAVAILABLE = Integer.MIN_VALUE;

    final MoatAdEventType eventType;
    /**
     * An Integer, so readers compare it with TIME_UNAVAILABLE by equals, not ==.
     */
    final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
