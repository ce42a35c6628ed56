/*
 * Runs a content-resolver query whose URI, projection, selection, selection args and sort order
 * come from a Bundle under the keys observerUri, projection, where, args and order_by. It turns
 * the rows into one ad-configuration object, reading each column by the name DFPDataSetTable
 * supplies. call returns the object built from the last row, or null when there is no cursor or no
 * row.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.primitives.DFPDataSetObj;
import com.cynovan.cnnmoney.data.db.tables.DFPDataSetTable;

import java.util.concurrent.Callable;

public class DFPDataSetCallable implements Callable<DFPDataSetObj> {

    private Context mContext;
    private Bundle bundle;

    public DFPDataSetCallable(Context cntx, Bundle b){
        mContext = cntx;
        bundle = b;
    }


    @Override
    public DFPDataSetObj call() throws Exception {

        DFPDataSetObj ret = null;
        Cursor cursor = mContext.getContentResolver().query((Uri) bundle.getParcelable("observerUri"),
                bundle.getStringArray("projection"),
                bundle.getString("where"),
                bundle.getStringArray("args"),
                bundle.getString("order_by"));

        // The getCount check leaves ret null for an empty result.
        if(cursor != null && cursor.getCount() > 0) {
            while(cursor.moveToNext()){
                // A new object is made for each row, so earlier rows are replaced. With three
                // rows, only the third row's values are returned.
                ret = new DFPDataSetObj();
                // getColumnIndex gives -1 for a column that is not in the projection, so the
                // Bundle's projection needs every column read below.
                ret.setAdUnitId(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnDfpAdUnit())));
                ret.setAdDisplayName(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnAdDisplayName())));
                ret.setAdMStream(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnMstream())));
                ret.setAdPosition(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnAdPosition())));
                ret.setAdStream(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnStream())));
                ret.setAdWidth(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnWidth())));
                ret.setAdHeight(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnHeight())));
                ret.setUid(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnUid())));
                ret.setAdSizes(cursor.getString(cursor.getColumnIndex(DFPDataSetTable.getColumnAdSizes())));
            }
            cursor.close();
        }
        return ret;
    }
}
