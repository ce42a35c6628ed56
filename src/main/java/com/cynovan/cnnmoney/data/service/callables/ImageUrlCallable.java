/*
 * Queries image-store rows described by a Bundle and returns the URL column of the first row whose
 * value is not empty. The cursor is closed before returning.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;

import java.util.concurrent.Callable;

/**
 * Returns the first non-empty image URL found by the query described in the bundle.
 */
public class ImageUrlCallable implements Callable<String> {

    private Context mContext;

    private Bundle data;

    public ImageUrlCallable(Context cntx, Bundle data){
        this.mContext = cntx;
        this.data = data;
    }

    @Override
    public String call() throws Exception {

        // our return value
        String ret = null;

        Cursor cursor = mContext.getContentResolver().query((Uri) data.getParcelable("observerUri"),
                data.getStringArray("projection"),
                data.getString("where"),
                data.getStringArray("args"),
                data.getString("order_by"));

        // Rows are scanned in query order, so for URLs "", "", "a" the loop stops at "a". If every
        // row is empty, the last row's empty string is returned; with no rows, null is returned.
        if(cursor != null && cursor.getCount() > 0){
            while(cursor.moveToNext()){
                ret = cursor.getString(cursor.getColumnIndex(ImageStoreTable.getColumnUrl()));
                if(!ret.equalsIgnoreCase("")){
                    break;
                }
            }
        }

        // Closing sits outside the row check so that an empty but non-null cursor is released as
        // well.
        if(cursor != null){
            cursor.close();
        }
        return ret;
    }
}
