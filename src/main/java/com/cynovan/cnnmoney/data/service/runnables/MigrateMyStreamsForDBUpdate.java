/*
 * Copies every row in the my-streams table into memory through the content provider, drops and
 * recreates that table from the table class's current schema, then writes the copied rows back as
 * one batch. The raw database handle is used only for the drop and create, while reads and inserts
 * go through the provider URI, so both must point at the same database. Each copied row gets a
 * fresh timestamp, and the other ten columns are carried over as strings. If the query yields no
 * cursor the table is just recreated empty, and if it yields zero rows nothing is dropped or
 * inserted.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;

import java.util.ArrayList;

/**
 * migrates the existing myStreams items to the updated entry
 * <p/>
 * <b>Note:</b>this class should not be used other than the initial run, and it is
 * only to migrate the existing records to new columns
 */
public class MigrateMyStreamsForDBUpdate implements Runnable {
    private static final String TAG = MigrateMyStreamsForDBUpdate.class.getSimpleName();
    private Context mContext;
    /**
     * Direct database handle, used only by destroyTable for the drop and recreate.
     */
    private SQLiteDatabase db;
    private MyStreamTable table;

    /**
     * The context supplies the content resolver for the query, the batch insert and the change
     * notice.
     */
    public MigrateMyStreamsForDBUpdate(Context context, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        db = sqLiteDatabase;
    }

    @Override
    public void run() {
        /**
         * execute this instruction only once
         */
        //if there is anything already in the table, then extract that. table should be removed
        Log.d(TAG, " starting the db migration with following symbols");
        Cursor c = mContext.getContentResolver().query(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS,
                MyStreamTable.getProjection(),
                null, null, null);
        if (null != c) {
            if (c.getCount() > 0) {
                ContentValues v;
                ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();


                // Every row becomes one pending insert, and nothing is written until the whole
                // cursor has been read.
                while (c.moveToNext()) {
                    //loop through the operations
                    v = new ContentValues();
                    // The timestamp column is not copied: every migrated row gets the time of
                    // migration, stored as a string.
                    v.put(MyStreamTable.getColumnTimeStamp(), String.valueOf(System.currentTimeMillis()));
                    // Columns are looked up by name, so the order of the projection does not
                    // matter.
                    v.put(MyStreamTable.getColumnUid(), c.getString(c.getColumnIndex(MyStreamTable.getColumnUid())));
                    v.put(MyStreamTable.getColumnUrl(), c.getString(c.getColumnIndex(MyStreamTable.getColumnUrl())));
                    v.put(MyStreamTable.getColumnCreated(), c.getString(c.getColumnIndex(MyStreamTable.getColumnCreated())));
                    v.put(MyStreamTable.getColumnModified(), c.getString(c.getColumnIndex(MyStreamTable.getColumnModified())));
                    v.put(MyStreamTable.getColumnReceiveNotifications(), c.getString(c.getColumnIndex(MyStreamTable.getColumnReceiveNotifications())));
                    v.put(MyStreamTable.getColumnTitle(), c.getString(c.getColumnIndex(MyStreamTable.getColumnTitle())));
                    v.put(MyStreamTable.getColumnDataOnly(), c.getString(c.getColumnIndex(MyStreamTable.getColumnDataOnly())));
                    v.put(MyStreamTable.getColumnSymbol(), c.getString(c.getColumnIndex(MyStreamTable.getColumnSymbol())));
                    v.put(MyStreamTable.getColumnHasThumb(), c.getString(c.getColumnIndex(MyStreamTable.getColumnHasThumb())));
                    v.put(MyStreamTable.getColumnHasEntitlement(), c.getString(c.getColumnIndex(MyStreamTable.getColumnHasEntitlement())));

                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS).withValues(v).build());
                    Log.d(TAG, " ---- : "
                            + c.getString(c.getColumnIndex(MyStreamTable.getColumnTitle()))
                            + " ticker: "
                            + c.getString(c.getColumnIndex(MyStreamTable.getColumnSymbol()))
                    );
                }//while ends
                // The cursor is closed before the drop so it no longer reads from the table being
                // destroyed.
                c.close();
                //now that all the items are cached, destroy the table
                destroyTable();


                // The batch runs after the new table exists, so the inserts land in the recreated
                // schema. If the batch throws, the exception is only printed and the copied rows
                // are not written back.
                try {
                    mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

                // Observers of the my-streams URI and its descendants are told to requery, and
                // this happens even when the batch threw.
                mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MY_STREAMS, null, true);

            }
            c.close();
        } else {
            //just destroy the old table
            destroyTable();
        }
    }

    private void destroyTable() {
        // IF EXISTS keeps the drop from failing when the table is already gone; onCreate then
        // builds it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + MyStreamTable.getTable());
        MyStreamTable.onCreate(db);
    }
}
