// Stand-in for the Amazon Publisher Services ads SDK (com.amazon.device.ads): every bid request fails.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
