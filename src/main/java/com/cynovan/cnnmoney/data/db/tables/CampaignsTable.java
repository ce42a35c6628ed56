/*
 * Defines the SQL schema of the campaigns table and exposes its table and column names through
 * static getters, so queries can use these strings instead of literals. onCreate runs the create
 * statement. onUpgrade drops the table and creates it again, so stored campaigns do not survive a
 * version change.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class CampaignsTable {

    public static String getTable() {
        return CAMPAIGNS_TABLE;
    }

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnTimeStamp() {
        return COLUMN_TIME_STAMP;
    }

    public static String getColumnUid() {
        return COLUMN_UID;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnStreamUid() {
        return COLUMN_STREAM_UID;
    }

    public static String getColumnName() {
        return COLUMN_NAME;
    }

    public static String getColumnStreamUrl() {
        return COLUMN_STREAM_URL;
    }

    public static String getColumnIsDataOnly() {
        return COLUMN_IS_DATA_ONLY;
    }

    public static String getColumnTickerSymbol() {
        return COLUMN_TICKER_SYMBOL;
    }

    private static final String CAMPAIGNS_TABLE = "campaigns_table";
    
    private static final String COLUMN_ID              = "_id";
    private static final String COLUMN_TIME_STAMP      = "time_stamp";
    private static final String COLUMN_UID             = "uid";
    private static final String COLUMN_NAME            = "name";
    private static final String COLUMN_STREAM_UID      = "stream_uid";
    private static final String COLUMN_STREAM_URL      = "stream_url";
    private static final String COLUMN_IS_DATA_ONLY    = "is_data_only";
    private static final String COLUMN_TICKER_SYMBOL   = "ticker_symbol";

    /**
     * uid is unique with NOCASE collation, so "AbC" and "abc" count as the same campaign and the
     * second insert fails the constraint. is_data_only is an integer column because SQLite has no
     * boolean type.
     */
    private static final String DB_CREATE =
            "create table " + CAMPAIGNS_TABLE + "(" +
            COLUMN_ID              + " integer primary key autoincrement," +
            COLUMN_TIME_STAMP      + " text, " +
            COLUMN_UID             + "  text not null unique COLLATE NOCASE, " +
            COLUMN_NAME            + " text, " +
            COLUMN_STREAM_UID      + " text, " +
            COLUMN_STREAM_URL      + " text, " +
            COLUMN_TICKER_SYMBOL   + " text, " +
            COLUMN_IS_DATA_ONLY    + " integer " +
            ");";
    
    /**
     * This order differs from the create statement: is_data_only is at index 6 and ticker_symbol
     * at index 7. Read cursor columns by name with getColumnIndex rather than by table position.
     * getProjection returns this array itself, not a copy, so callers must not change its entries.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_NAME, COLUMN_STREAM_UID, COLUMN_STREAM_URL, COLUMN_IS_DATA_ONLY, COLUMN_TICKER_SYMBOL };

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + CAMPAIGNS_TABLE);
        onCreate(db);
    }
}
