// Stand-in for the Amazon Publisher Services ads SDK (com.amazon.device.ads): every bid request fails.
package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/** Turns the bids of a response into the targeting of the ad server request that follows. */
public enum DTBAdUtil {
    INSTANCE;

    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (DTBAdSize size : response.getDTBAds()) {
            builder.addCustomTargeting("amznslots", size.getWidth() + "x" + size.getHeight());
        }
        return builder;
    }
}
