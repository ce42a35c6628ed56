/*
 * Describes a table of competitor companies, each row linked to a parent stock by its ticker
 * symbol and carrying a time stamp. onCreate creates the table. onUpgrade drops it and rebuilds it
 * empty, which loses all stored rows. The getters and the indexed projection give callers the
 * names for queries and the cursor positions for reading the results.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class MarketsStocksCompetitorsTable {
	
	// Database table
	private static final String TABLE_MARKETS_STOCKS_COMPETITORS = "markets_stocks_competitors";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_PARENT_TICKER_SYMBOL = "parentTickerSymbol";
	private static final String COLUMN_TIME_STAMP = "time_stamp";
	private static final String COLUMN_COMPANY_NAME = "companyName";
	private static final String COLUMN_SYMBOL = "symbol";
	private static final String COLUMN_CHANGE = "change";
	private static final String COLUMN_CHANGE_PCT = "changePct";
	
	/**
	 * parentTickerSymbol is not unique, so one parent can have many competitor rows. Replace a
	 * parent's list by first deleting rows with that symbol. companyName is not null, so an insert
	 * without it is rejected. change and changePct are text, so they sort as strings.
	 */
	private static final String DB_CREATE = "create table " + TABLE_MARKETS_STOCKS_COMPETITORS + "("
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_PARENT_TICKER_SYMBOL + " text not null,"
			+ COLUMN_TIME_STAMP + " integer not null,"
			+ COLUMN_COMPANY_NAME + " text not null,"
			+ COLUMN_SYMBOL + " text,"
			+ COLUMN_CHANGE + " text,"
			+ COLUMN_CHANGE_PCT + " text "
			+ ");";

	public static final void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	/**
	 * Ignores both version numbers; every upgrade discards all competitor rows.
	 */
	public static final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKETS_STOCKS_COMPETITORS);
		onCreate(db);
	}

	public static final String getTable() {
		return TABLE_MARKETS_STOCKS_COMPETITORS;
	}

	
	public static final String getColumnId() {
		return COLUMN_ID;
	}

	public static final String getColumnParentTickerSymbol() {
		return COLUMN_PARENT_TICKER_SYMBOL;
	}

	public static final String getColumnTimeStamp() {
		return COLUMN_TIME_STAMP;
	}

	public static final String getColumnCompanyName() {
		return COLUMN_COMPANY_NAME;
	}

	public static final String getColumnSymbol() {
		return COLUMN_SYMBOL;
	}

	public static final String getColumnChange() {
		return COLUMN_CHANGE;
	}

	public static final String getColumnChangePct() {
		return COLUMN_CHANGE_PCT;
	}

	/**
	 * The numbered inline comments are the cursor column indexes, and they follow the DDL order,
	 * for example 4 is symbol and 6 is changePct.
	 */
	private static final String[] projection = {
		COLUMN_ID,//0
		COLUMN_PARENT_TICKER_SYMBOL,//1
		COLUMN_TIME_STAMP,//2
		COLUMN_COMPANY_NAME,//3
		COLUMN_SYMBOL,//4
		COLUMN_CHANGE,//5
		COLUMN_CHANGE_PCT//6	
	};
		
	public static final String[] getProjection() {
		return projection;
	}
}
