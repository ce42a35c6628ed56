package com.ixdenor.analytics.mobile.trn;

/**
 * Settings for {@link MoatAnalytics#start}.
 */
public class MoatOptions {
    /** When true, the trackers write what they do to the log. */
    public boolean loggingEnabled;
}
