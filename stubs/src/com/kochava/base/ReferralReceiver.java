// Stand-in for the Kochava attribution SDK's install referrer receiver (com.kochava.base): takes the broadcast.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("KochavaTracker", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
