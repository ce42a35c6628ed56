/*
 * Describes the table that stores the user's subscribed streams, each with a uid, url, title,
 * notification flag and symbol. onCreate runs the CREATE statement. Unlike the other tables,
 * onUpgrade does not drop anything itself: it hands the open database and a Context to
 * CNNMoneyStreamImmediateService.migrateMyStreamsFromDBUpdate. Callers build queries from the
 * getters and the projection array.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;

public class MyStreamTable {

	private static final String TAG = MyStreamTable.class.getSimpleName();
	
	// Database table
	private static final String TABLE_MY_STREAMS = "my_streams_table";
	/**
	 * Must be named _id for Android cursor adapters. This class has no getter for it, so the
	 * projection's first entry is the only way it is exposed.
	 */
	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_TIME_STAMP = "time_stamp";
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_CREATED = "created";
	private static final String COLUMN_MODIFIED = "modified";
	private static final String COLUMN_RECEIVE_NOTIFICATIONS = "receive_notifications";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_DATA_ONLY = "dataonly";
	private static final String COLUMN_HAS_THUMB = "has_thumb";
	private static final String COLUMN_HAS_ENTITLEMENT = "has_entitlement";
	private static final String COLUMN_SYMBOL = "symbol";
	
	/**
	 * time_stamp is text here, while the stock tables use integer. uid, url, has_thumb and
	 * has_entitlement are not null, so each insert must supply them. receive_notifications,
	 * has_thumb and has_entitlement are integers, typically 0 or 1.
	 */
	private static final String DB_CREATE = "create table " + TABLE_MY_STREAMS + "("
   		+ COLUMN_ID + " integer primary key autoincrement,"
   		+ COLUMN_TIME_STAMP + " text, "
   		+ COLUMN_UID + " text not null, " + COLUMN_URL + " text not null, "
   		+ COLUMN_CREATED + " text, " + COLUMN_MODIFIED + " text, "
   		+ COLUMN_RECEIVE_NOTIFICATIONS + " integer, "
   		+ COLUMN_TITLE + " text, " + COLUMN_DATA_ONLY + " text, "
   		+ COLUMN_HAS_THUMB + " integer not null, "
   		+ COLUMN_HAS_ENTITLEMENT + " integer not null, "
   		+ COLUMN_SYMBOL + " text "
		+ ");";
   		
	/**
	 * call on table create
	 * */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}
   
	/**
	 * call on table update
	 * */
	public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context cntx) {
		Log.d(TAG, " on MyStreamsTableUpdate");
		CNNMoneyStreamImmediateService.migrateMyStreamsFromDBUpdate(cntx, db);
	}

	public static String getTable() {
		return TABLE_MY_STREAMS;
	}
	
	public static String getColumnTimeStamp() {
		return COLUMN_TIME_STAMP;
	}

	public static String getColumnUid() {
		return COLUMN_UID;
	}

	public static String getColumnUrl() {
		return COLUMN_URL;
	}

	public static String getColumnCreated() {
		return COLUMN_CREATED;
	}

	public static String getColumnModified() {
		return COLUMN_MODIFIED;
	}

	public static String getColumnReceiveNotifications() {
		return COLUMN_RECEIVE_NOTIFICATIONS;
	}

	/**
	 * The order differs from DB_CREATE: dataonly is at index 7 and title at index 8. Read cursors
	 * from this projection by getColumnIndex or by these positions.
	 */
	private static final String[] projection = {
		COLUMN_ID,
		COLUMN_TIME_STAMP,
		COLUMN_UID,
		COLUMN_URL,
		COLUMN_CREATED,
		COLUMN_MODIFIED,
		COLUMN_RECEIVE_NOTIFICATIONS,
		COLUMN_DATA_ONLY,
		COLUMN_TITLE,
		COLUMN_HAS_THUMB,
		COLUMN_HAS_ENTITLEMENT,
		COLUMN_SYMBOL
	};
	
	/**
	 * Returns the shared static array, so callers must not write into it.
	 */
	public static String[] getProjection() {
		return projection;
	}

	public static String getColumnTitle() {
		return COLUMN_TITLE;
	}

	public static String getColumnDataOnly() {
		return COLUMN_DATA_ONLY;
	}

	public static String getColumnHasThumb() {
		return COLUMN_HAS_THUMB;
	}

	public static String getColumnHasEntitlement() {
		return COLUMN_HAS_ENTITLEMENT;
	}

	public static String getColumnSymbol() {
		return COLUMN_SYMBOL;
	}



}
