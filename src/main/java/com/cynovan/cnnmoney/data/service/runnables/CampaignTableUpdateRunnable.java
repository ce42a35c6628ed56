/*
 * Rebuilds the campaigns table with the schema in DB_CREATE while keeping only the uid of each
 * existing row. run reads every row using the current table name and projection and collects the
 * non-empty uids. Only if at least one uid is found does it drop the table, recreate it, and
 * insert one row per collected uid. It works directly on the given SQLiteDatabase on the calling
 * thread, with no transaction around the drop and the reinserts.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynovan.cnnmoney.data.db.tables.CampaignsTable;

import java.util.ArrayList;
import java.util.List;

public class CampaignTableUpdateRunnable implements Runnable{
	
	private SQLiteDatabase db;
	private final static String CAMPAIGNS_TABLE = "campaigns_table";
	private final static String COLUMN_ID = "_id";
	private final static String COLUMN_TIME_STAMP = "time_stamp";
	private final static String COLUMN_UID = "uid";
	private final static String COLUMN_IS_DATA_ONLY = "is_data_only";
	private final static String COLUMN_NAME = "name";
	private final static String COLUMN_STREAM_UID = "stream_uid";
	private final static String COLUMN_STREAM_URL = "stream_url";
	private final static String COLUMN_TICKER_SYMBOL = "ticker_symbol";
	/**
	 * The uid column is unique and case-insensitive, so two stored uids that differ only in letter
	 * case cannot both be reinserted.
	 */
	private static final String DB_CREATE = "create table "
			+ CAMPAIGNS_TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_TIME_STAMP + " text, "
			+ COLUMN_UID + "  text not null unique COLLATE NOCASE, "
			+ COLUMN_NAME + " text, "
			+ COLUMN_STREAM_UID + " text, "
			+ COLUMN_STREAM_URL + " text, "
			+ COLUMN_TICKER_SYMBOL + " text, "
			+ COLUMN_IS_DATA_ONLY
			+ " integer );";
	
	
	public CampaignTableUpdateRunnable(SQLiteDatabase db){
		this.db = db;
	}

	@Override
	public void run() {
		// check if the older table version is still valid
		List<String> l = new ArrayList<String>();
		Cursor c = db.query(CampaignsTable.getTable(), CampaignsTable.getProjection(), null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                        String uid = c.getString(c.getColumnIndex(CampaignsTable.getColumnUid()));
                        // Null and empty uids are dropped here, so their rows are lost in the
                        // rebuild.
                        if(uid!=null && !uid.equalsIgnoreCase("")){
                        	l.add(uid); // cache the stream UIDs
                        }
                }
        }
        
        // With no usable uid, the existing table is left as it is, even if it uses an older
        // schema.
        if(l.size() > 0){ // then the table exists and it's populated
        	db.execSQL("DROP TABLE IF EXISTS " + CampaignsTable.getTable()); // wipe out the older version of the data
			db.execSQL(DB_CREATE); // now create new table to input data into it
			// The same ContentValues is reused, and each put replaces the uid, so every insert
			// carries only the uid and all other columns start null. SQLiteDatabase.insert returns
			// -1 instead of throwing when a row breaks the unique rule.
			final ContentValues v = new ContentValues();
			for(int i=0; i<l.size();i++){
			v.put(CampaignsTable.getColumnUid(), l.get(i)); 
			db.insert(CampaignsTable.getTable(), null, v);
			}
        }
	}

}
