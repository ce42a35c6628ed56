/*
 * Receives a broadcast and hands its context and intent to a new Kochava ReferralReceiver,
 * creating one per broadcast and doing nothing else.
 */
package com.cynovan.cnnmoney.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;

public class ReferrerForwarder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ReferralReceiver receiver = new ReferralReceiver();
        receiver.onReceive(context,intent);
    }
}
