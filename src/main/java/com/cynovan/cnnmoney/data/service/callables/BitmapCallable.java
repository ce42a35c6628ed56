package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.concurrent.Callable;

/**
 * Downloads one image and decodes it; null when the download or the decoding fails.
 */
public class BitmapCallable implements Callable<Bitmap> {

    private Context mContext;
    private String mUrl;

    public BitmapCallable(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public Bitmap call() throws Exception {
        byte[] bytes = CNNMoneyHttpUtils.fetchBitmapSt(mUrl);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
