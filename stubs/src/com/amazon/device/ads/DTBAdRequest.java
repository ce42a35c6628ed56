// Stand-in for the Amazon Publisher Services ads SDK (com.amazon.device.ads): every bid request fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/** A bid request for the given slot sizes. No bidder answers: loadAd fails on the main looper. */
public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError(sizes.length == 0 ? "No slot size set" : "No bid for the requested slots"));
            }
        });
    }
}
