/*
 * Downloads one image URL and, when bytes come back, stores them in the image-store row whose URL
 * column matches, then notifies observers of the image-store URI. run fetches the bytes,
 * cacheImageBlobToDB builds and applies a one-operation update batch, and notifyObserver
 * broadcasts the change. Everything runs on the calling thread, and any exception is printed
 * rather than rethrown.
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

public class BitmapImageRunnable implements Runnable {
	
	private final static String TAG = BitmapImageRunnable.class.getSimpleName();
	private String url;
	private Context mContext;
	
	public BitmapImageRunnable(Context cntx, String url){
		this.mContext = cntx;
		this.url = url;
	}

	@Override
	public void run() {
    try {
        byte[] bite = CNNMoneyHttpUtils.fetchBitmapSt(url);
        // A null or empty download leaves the database untouched and sends no notification.
        if(bite != null && bite.length > 0){
        	cacheImageBlobToDB(bite);
        }
    } catch (Exception e) {
            e.printStackTrace();
    }
	}

private void cacheImageBlobToDB(byte[] imgBlob) {
    ArrayList<ContentProviderOperation> dbCommandList;
    dbCommandList = new ArrayList<ContentProviderOperation>();

    final String selection;
    final String[] selectionArgs = new String[1];
    selection = ImageStoreTable.getColumnUrl() + "=? ";
    // The URL is bound as a ? argument rather than placed in the selection text.
    selectionArgs[0] = url;

    ContentValues vImg = new ContentValues();
    vImg.put(ImageStoreTable.getColumnImageBlob(), imgBlob);
    dbCommandList.add(ContentProviderOperation.newUpdate(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withSelection(selection, selectionArgs).withValues(vImg).build());

    try {
            ContentProviderResult results[] = mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
            Log.i(TAG, "DOWNLOAD missing ARTICLE IMAGE BLOB  ------ DELATE/INSERT operations: " + results.length + " : " + url + " : ");
            // The notify depends on results having an entry, not on any row actually changing. A
            // RemoteException or OperationApplicationException from applyBatch skips it.
            if(results.length > 0)
            	notifyObserver();
    } catch (RemoteException e) {
            e.printStackTrace();
    } catch (OperationApplicationException e) {
            e.printStackTrace();
    }

}

/**
 * A null observer excludes no one, and true asks for the change to be synced to the network as
 * well.
 */
private void notifyObserver() {
    //NOTIFY SYNC END TO THE CONTENT OBSERVER
    mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE, null, true);
}

}
