/*
 * Describes a table of executive rows keyed to a parent ticker symbol, each with a title and a
 * name. onCreate creates the table and onUpgrade drops it and creates it again empty. The getters
 * and the indexed projection give callers the column names for building queries and the cursor
 * positions for reading them.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class MarketsStocksExecutiveTable {
	
	// Database table
	private static final String TABLE_MARKETS_STOCK_EXECUTIVES = "markets_stock_executives";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_PARENT_TICKER_SYMBOL = "parentTickerSymbol";
	private static final String COLUMN_TIME_STAMP = "time_stamp";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_NAME = "name";
	
	/**
	 * parentTickerSymbol is unique and uses the default case-sensitive collation, so each exact
	 * symbol holds at most one row; a second insert for the same symbol breaks the constraint.
	 * title is not null.
	 */
	private static final String DB_CREATE = "create table " + TABLE_MARKETS_STOCK_EXECUTIVES + "("
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_PARENT_TICKER_SYMBOL + " text not null unique, "
			+ COLUMN_TIME_STAMP + " integer not null,"
			+ COLUMN_TITLE + " text not null,"
			+ COLUMN_NAME + " text "
			+ ");";

	public static final void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	public static final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKETS_STOCK_EXECUTIVES);
		onCreate(db);
	}

	public static final String getTable() {
		return TABLE_MARKETS_STOCK_EXECUTIVES;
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

	public static final String getColumnTitle() {
		return COLUMN_TITLE;
	}

	public static final String getColumnName() {
		return COLUMN_NAME;
	}

	/**
	 * The numbered comments give cursor indexes in DDL order; index 3 is title and index 4 is
	 * name.
	 */
	private static final String[] projection = {
		COLUMN_ID,//0
		COLUMN_PARENT_TICKER_SYMBOL,//1
		COLUMN_TIME_STAMP,//2
		COLUMN_TITLE,//3
		COLUMN_NAME//4
	};
		
	public static final String[] getProjection() {
		return projection;
	}
}
