/*
 * Queries the my-streams content URI with MyStreamTable's projection, no filter and the provider's
 * default order. It returns the cursor open, so the caller reads and closes it.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;

import java.util.concurrent.Callable;

public class FetchMyStreamsFromDBCallable implements Callable<Cursor> {

    private Context mContext;

    public FetchMyStreamsFromDBCallable(Context cntx){
        this.mContext = cntx;
    }

    @Override
    public Cursor call() throws Exception {

        Cursor cursor = mContext.getContentResolver().query(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS, MyStreamTable.getProjection(), null, null, null);
        return cursor;
    }
}
