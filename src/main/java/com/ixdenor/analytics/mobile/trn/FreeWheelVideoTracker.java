package com.ixdenor.analytics.mobile.trn;

/**
 * The video tracker for ads played by FreeWheel (see FreeWheelTrackerManager).
 */
class FreeWheelVideoTracker extends ReactiveVideoTracker {

    /**
     * Package-private, so only this package creates one; all behaviour comes from the base class.
     */
    FreeWheelVideoTracker(String partnerCode) {
        super(partnerCode);
    }
}
