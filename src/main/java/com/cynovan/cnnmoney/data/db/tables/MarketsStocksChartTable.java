/*
 * Describes a table with one row per chart entry, holding the parent ticker symbol and an integer
 * time stamp. onCreate runs the CREATE statement, onUpgrade drops the table and rebuilds it empty,
 * and the getters and projection give callers the table and column names.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class MarketsStocksChartTable {

	private static final String TABLE_MARKETS_STOCKS_CHART = "markets_stocks_chart"; 
	
	private static final String COLUMN_ID = "_id"; 
	private static final String COLUMN_TICKER_SYMBOL = "parentTickerSymbol"; 
	private static final String COLUMN_TIME_STAMP = "time_stamp";	
	
	/**
	 * The ticker has no unique constraint, so each insert for the same ticker adds another row;
	 * callers that want one row per ticker must delete or update the old one.
	 */
	private static final String DB_CREATE = "create table " + TABLE_MARKETS_STOCKS_CHART + "("
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_TICKER_SYMBOL + " text not null,"
			+ COLUMN_TIME_STAMP + " integer not null "
			+ ");";

	public static final void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	public static final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKETS_STOCKS_CHART);
		onCreate(db);
	}

	public static final String getTable() {
		return TABLE_MARKETS_STOCKS_CHART;
	}

	
	public static String getColumnId() {
		return COLUMN_ID;
	}

	public static String getColumnTickerSymbol() {
		return COLUMN_TICKER_SYMBOL;
	}

	public static String getColumnTimeStamp() {
		return COLUMN_TIME_STAMP;
	}
	
	/**
	 * The positions 0–2 in the inline comments are the cursor indexes when this projection is
	 * used.
	 */
	private static final String[] projection = {
		COLUMN_ID,//0
		COLUMN_TICKER_SYMBOL,//1
		COLUMN_TIME_STAMP//2
	};
		
	public static String[] getProjection() {
		return projection;
	}
}
