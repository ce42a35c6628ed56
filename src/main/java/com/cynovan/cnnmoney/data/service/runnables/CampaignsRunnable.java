/*
 * Fetches the campaign list from url, adds the stream of each new campaign to the user's saved
 * streams, then writes all fetched campaigns into the campaigns table through the content
 * provider. cacheToDB first reads the uids already stored. A campaign counts as new when its uid
 * is not among them, and when the table is empty every campaign counts as new. addToMyStreams
 * skips any stream that MyStreamsHelper already reports as saved. The insert batch and the change
 * notification come after the comparison, so rows written in this run do not affect it.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.RemoteException;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.CampaignsTable;
import com.cynovan.cnnmoney.data.json.streams.CampainJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.ArrayList;
import java.util.List;

public class CampaignsRunnable implements Runnable {
	
	private String url;
	private MyStreamsHelper helper;
	private Context mContext;
	private final static String TAG = CampaignsRunnable.class.getSimpleName();

	public CampaignsRunnable(MyStreamsHelper helper,Context cntx, String url) {
		this.url = url;
		this.mContext = cntx;
		this.helper = helper;
	}

	@Override
	public void run() {
        // The fetched JSON is wrapped before any check, so cacheToDB always receives a non-null
        // object from here.
        cacheToDB(new CampainJSON(CNNMoneyHttpUtils.fetchJSON(url)));
	}

	private void cacheToDB(CampainJSON data) {
		if (data != null) {
			
			List<String> dbIds = new ArrayList<String>();
			Cursor cursor = mContext.getContentResolver().query(CNNMoneyStreamContentProvider.CONTENT_URI_CAMPAINS, CampaignsTable.getProjection(), null, null, null); 
			// Stored uids go into a list, and contains uses String.equals, so matching them
			// against fetched uids is case-sensitive.
			if(cursor!=null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					String dbCampaignUid = cursor.getString(cursor.getColumnIndex(CampaignsTable.getColumnUid()));
					dbIds.add(dbCampaignUid);
				}
				cursor.close();
			}
			
			// loop throut the camapigns and determine if we have a new campaign, if we do then add it to myStreams!
			if(!dbIds.isEmpty()){
				if(data.getCampains() != null){
					for(int i=0;i<data.getCampains().length;i++){
						if(!dbIds.contains(data.getCampains()[i].getUid())){
							addToMyStreams(data.getCampains()[i]);
							// new Campaign add
						}
					}
				}
			}else{
				// empty dbIDs add campaing to my list
				if(data.getCampains() != null){
					for(int i=0;i<data.getCampains().length;i++){
						addToMyStreams(data.getCampains()[i]);
					}
				}
			}
			ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();
			CampainJSON.Campaign[] camp = data.getCampains();
			ContentValues v;

			// Every non-null campaign gets an insert, including ones whose uid is already stored.
			// Each row takes its stream uid, url and ticker from obj.getStream(), and the
			// data-only flag is stored as 1 or 0.
			if (camp != null && camp.length > 0) {
				for (int i = 0; i < camp.length; i++) {
					CampainJSON.Campaign obj = camp[i];

					if (obj != null) {
						v = new ContentValues();

						v.put(CampaignsTable.getColumnUid(), obj.getUid());
						v.put(CampaignsTable.getColumnName(), obj.getName());
						v.put(CampaignsTable.getColumnStreamUid(), obj.getStream().getUid());
						v.put(CampaignsTable.getColumnStreamUrl(), obj.getStream().getUrl());
						v.put(CampaignsTable.getColumnTickerSymbol(), obj.getStream().getTicker());
						if(obj.getStream().isDataOnly()){
							v.put(CampaignsTable.getColumnIsDataOnly(), 1);
						}else{
							v.put(CampaignsTable.getColumnIsDataOnly(), 0);
						}
						
						dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_CAMPAINS).withValues(v).build());
					}
				}
			}

			// The whole list goes in one applyBatch call. If it throws, the exception is printed
			// and notifyChange is skipped, while an empty list still leads to a notification.
			try {
				mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
				mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_CAMPAINS, null, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch(SQLiteConstraintException e){
				e.printStackTrace();
			}
		}// end if

	}
	/**
	 * Saves the campaign's stream to the user's list unless a stream with that uid is already
	 * saved. The data-only flag is passed as the text "true" or "false".
	 */
	private void addToMyStreams(CampainJSON.Campaign data){
		if(!MyStreamsHelper.isMyStreamByUID(data.getStream().getUid())){
			String isDataOnly = "false";
			if(data.getStream().isDataOnly()) isDataOnly = "true";
			helper.addStreamToMyList(
					data.getStream().getUid(), data.getStream().getUrl(), 
					data.getStream().getName(),isDataOnly , data.getStream().getTicker(),1); 
		}
	}
}
