package com.cynovan.cnnmoney.utils;

import android.content.Context;

/**
 * Converts between density independent pixels and screen pixels with the display density.
 */
public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        // At density 2.0, 8dp is 16px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
