/*
 * Replaces the whole saved-streams table with the entries of a map in one applyBatch call. The
 * constructor stores a context and the map. run queues a delete of every row, then one insert per
 * map value in the map's iteration order. It then applies the list and notifies observers of the
 * streams URI.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SaveMyStreamsToDB implements Runnable {

    private Context mContext;
    /**
     * Only the values are read and the keys are ignored; because this is a LinkedHashMap, rows are
     * queued in the order the entries were added.
     */
    private LinkedHashMap<String,MyStreamsHelper.MSObject> mList;

    public SaveMyStreamsToDB(Context cntx, LinkedHashMap<String,MyStreamsHelper.MSObject> list){
        mContext = cntx;
        mList = list;
    }

    @Override
    public void run() {
        ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();
        // The delete has no selection, so it removes every row, and because it is first in the
        // list it runs before the inserts. With an empty map the batch holds only this delete, and
        // the table ends up empty.
        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS).build());

        for (Map.Entry<String,MyStreamsHelper.MSObject> entry : mList.entrySet()) {
            String created = entry.getValue().getCreated();
            String id = entry.getValue().getUID();
            String modified = entry.getValue().getModified();
            String url = entry.getValue().getURL();
            int notify = entry.getValue().getReceiveNotifications();
            String title = entry.getValue().getTitle();
            String dataOnly = entry.getValue().getDataOnly();
            String symbol = entry.getValue().getSymbol();
            boolean hasThumbImage = entry.getValue().getHasThumbImage();
            boolean hasEntitlementImage = entry.getValue().getHasEntitlementImage();

            ContentValues v = new ContentValues();
            // Each row calls currentTimeMillis separately and stores the result as decimal text,
            // so rows written in one run can differ by a few milliseconds.
            v.put(MyStreamTable.getColumnTimeStamp(), String.valueOf(System.currentTimeMillis()));
            v.put(MyStreamTable.getColumnUid(), id);
            v.put(MyStreamTable.getColumnUrl(), url);
            v.put(MyStreamTable.getColumnCreated(), created);
            v.put(MyStreamTable.getColumnModified(), modified);
            v.put(MyStreamTable.getColumnReceiveNotifications(), notify);
            v.put(MyStreamTable.getColumnTitle(), title);
            //data only
            v.put(MyStreamTable.getColumnDataOnly(), dataOnly);
            v.put(MyStreamTable.getColumnSymbol(), symbol);
            v.put(MyStreamTable.getColumnHasThumb(), hasThumbImage);
            v.put(MyStreamTable.getColumnHasEntitlement(), hasEntitlementImage);

            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS).withValues(v).build());
        }

        try {
            // The authority string names the provider that receives the batch and must match that
            // provider's registered authority.
            mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider",dbCommandList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Runs after the try block whether or not the batch succeeded, because both exceptions are
        // caught and only printed.
        mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS, null, true);
    }
}
