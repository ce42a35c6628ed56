/*
 * Runs a content-resolver query described by a Bundle (keys observerUri, projection, where, args,
 * order_by) and returns the cursor unread.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.Callable;

public class DataContentCallable implements Callable<Cursor> {

    private static final String TAG = DataContentCallable.class.getSimpleName();

    private Context mContext;
    private Bundle bundle;

    public DataContentCallable(Context cntx, Bundle b){
        mContext = cntx;
        bundle = b;
    }

    @Override
    public Cursor call() throws Exception {

        Cursor cursor = mContext.getContentResolver().query((Uri) bundle.getParcelable("observerUri"),
                bundle.getStringArray("projection"),
                bundle.getString("where"),
                bundle.getStringArray("args"),
                bundle.getString("order_by"));

        // The cursor goes back open, so the caller owns it and must close it. It can be null if
        // the provider returns none.
        return cursor;
    }
}
