/*
 * Callback that delivers a fetched bitmap once the image becomes available.
 */
package com.cynovan.cnnmoney.ui.interfaces;

import android.graphics.Bitmap;

public interface OnImageFetchListener {
    void OnImageAvailable(Bitmap iconBitMap);
}
