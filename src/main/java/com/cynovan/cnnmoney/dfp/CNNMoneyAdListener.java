/*
 * Ad listener carrying a tracker that subclasses set when an ad loads.
 */
package com.cynovan.cnnmoney.dfp;

import com.google.android.gms.ads.AdListener;
import com.ixdenor.analytics.mobile.trn.WebAdTracker;

public class CNNMoneyAdListener extends AdListener {
    protected WebAdTracker adTracker;

    public WebAdTracker getAdTracker() {
        return adTracker;
    }
}
