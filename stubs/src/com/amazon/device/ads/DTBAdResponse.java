// Stand-in for the Amazon Publisher Services ads SDK (com.amazon.device.ads): every bid request fails.
package com.amazon.device.ads;

import java.util.List;

/** The bids won for a request: one ad size each. */
public class DTBAdResponse {
    private final List<DTBAdSize> ads;

    DTBAdResponse(List<DTBAdSize> ads) {
        this.ads = ads;
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }

    public int getAdCount() {
        return ads.size();
    }
}
