/*
 * Returns the default display's orientation value, read through the window service of the given
 * context.
 */
package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.view.WindowManager;

public class CNNMoneyStreamPlatformUtils {

    public static int getOrientation(Context cntx) {
        WindowManager wm = (WindowManager) cntx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getOrientation();
    }
}
