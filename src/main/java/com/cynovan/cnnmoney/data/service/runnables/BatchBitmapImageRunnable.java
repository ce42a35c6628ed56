/*
 * Downloads each URL in urls in order on the calling thread and writes each non-empty result into
 * the image-store row whose URL column matches it, using a one-operation update batch through the
 * content resolver. run drives the loop and passes the index to cacheImageBlobToDB, which looks
 * the URL up again by that index, so urls must not change while the loop runs. Observers of the
 * image-store URI are notified only after the entry at the last index is written.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

public class BatchBitmapImageRunnable implements Runnable {
	
	private final static String TAG = BatchBitmapImageRunnable.class.getSimpleName();
	private String[] urls;
	private Context mContext;
	
	public BatchBitmapImageRunnable(Context cntx, String[] urls){
		this.mContext = cntx;
		this.urls = urls;
	}

	@Override
	public void run() {
    try {
    	// One exception from any download or write ends the whole loop, and the later URLs are not
    	// fetched.
    	for(int i=0;i<urls.length;i++){
            byte[] bite = CNNMoneyHttpUtils.fetchBitmapSt(urls[i]);
            // Null or zero-length downloads are skipped, so no row is touched for that URL.
            if(bite != null && bite.length > 0){
            	cacheImageBlobToDB(bite,i);
            }
        }
    } catch (Exception e) {
            e.printStackTrace();
    }
	}

/**
 * Builds a one-element batch that sets the blob column on the rows whose URL column equals
 * urls[pos]. The URL is bound as a ? argument rather than placed in the selection text.
 */
private void cacheImageBlobToDB(byte[] imgBlob,int pos) {
    ArrayList<ContentProviderOperation> dbCommandList;
    dbCommandList = new ArrayList<ContentProviderOperation>();

    final String selection;
    final String[] selectionArgs = new String[1];
    selection = ImageStoreTable.getColumnUrl() + "=? ";
    selectionArgs[0] = urls[pos];

    ContentValues vImg = new ContentValues();
    vImg.put(ImageStoreTable.getColumnImageBlob(), imgBlob);
    dbCommandList.add(ContentProviderOperation.newUpdate(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withSelection(selection, selectionArgs).withValues(vImg).build());

    try {
            ContentProviderResult results[] = mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
            Log.i(TAG, "DOWNLOAD missing ARTICLE IMAGE BLOB  ------ DELATE/INSERT operations: " + results.length + " : " + urls[pos] + " : ");
            // Notification depends on the index, not on whether earlier items succeeded. With
            // three URLs it fires only after index 2 is stored, and if that last download is empty
            // or its batch throws, no notify is sent.
            if(pos == urls.length - 1)
            	notifyObserver();
    } catch (RemoteException e) {
            e.printStackTrace();
    } catch (OperationApplicationException e) {
            e.printStackTrace();
    }

}

/**
 * A null observer excludes no registered observer, and true also asks for the change to be synced
 * to the network.
 */
private void notifyObserver() {
    //NOTIFY SYNC END TO THE CONTENT OBSERVER
    mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE, null, true);
}

}
