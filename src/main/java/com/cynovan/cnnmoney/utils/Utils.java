package com.cynovan.cnnmoney.utils;

import android.os.Environment;
import android.util.Log;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();


    /**
     * Returns half of the usable space on the data partition, capped at SIZE_MAX. For example,
     * 100,000,000 free bytes gives 50,000,000, capped to 64,000,000 where needed.
     */
    public static long getIdealCacheSize() {
        long IdealSize;

        long SIZE_DEFAULT = 32000000L;
        long SIZE_MAX = 64000000L;

        long availableSpace;

        try {
            availableSpace = Environment.getDataDirectory().getUsableSpace();

        } catch (SecurityException se) {
            // Permission was probably denied by the security manager.
            Log.e(TAG, "Security manager denied permission" + se.getMessage());
            // When space cannot be read, half of SIZE_DEFAULT is used, which gives 16,000,000
            // bytes.
            availableSpace = SIZE_DEFAULT;
        }

        // half the usable space, capped at SIZE_MAX
        IdealSize = Math.min(availableSpace / 2, SIZE_MAX);

        return IdealSize;
    }
}
