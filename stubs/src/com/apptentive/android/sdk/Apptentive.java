// Stand-in for the Apptentive feedback SDK (com.apptentive.android.sdk): takes the engage calls;
// there is no message center to show, so canShowMessageCenter answers false.
package com.apptentive.android.sdk;

import android.content.Context;
import android.util.Log;

public final class Apptentive {
    private static final String TAG = "Apptentive";

    private Apptentive() {
    }

    /** @return whether an interaction was shown for the event: none ever is. */
    public static boolean engage(Context context, String event) {
        Log.d(TAG, "engage " + event);
        return false;
    }

    public static boolean canShowMessageCenter() {
        return false;
    }

    /** @return whether the message center was shown: it cannot be. */
    public static boolean showMessageCenter(Context context) {
        return false;
    }
}
