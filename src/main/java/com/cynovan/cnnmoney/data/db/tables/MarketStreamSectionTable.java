/*
 * Defines the market stream section table, one row per section with its uid, name and card count,
 * and exposes its names and projection through static getters. onUpgrade drops the table and
 * recreates it, so sections must be stored again after a version change.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class MarketStreamSectionTable {

    private static final String TABLE_MARKET_STREAM_SECTION = "market_streams_section_table";
    
    private static final String COLUMN_ID              = "_id";
    private static final String COLUMN_TIME_STAMP      = "time_stamp";
    private static final String COLUMN_UID             = "uid";
    private static final String COLUMN_NAME            = "name";
    private static final String COLUMN_CARD_COUNT      = "card_count";

    /**
     * uid, time_stamp and card_count are required. card_count has no check and uid is not unique,
     * so the schema accepts zero or negative counts and duplicate sections.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_MARKET_STREAM_SECTION + "(" +
            COLUMN_ID              + " integer primary key autoincrement," +
            COLUMN_TIME_STAMP      + " integer not null," +
            COLUMN_UID             + " text not null, " +
            COLUMN_NAME            + " text, " +
            COLUMN_CARD_COUNT      + " integer not null " +
            ");";

    /**
     * Same order as the create statement, so card_count is at index 4 in a cursor built from this
     * projection.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_NAME, COLUMN_CARD_COUNT };

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKET_STREAM_SECTION);
        onCreate(db);
    }

    public static String getTable() {
        return TABLE_MARKET_STREAM_SECTION;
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

    public static String getColumnName() {
        return COLUMN_NAME;
    }

    public static String getColumnCardCount() {
        return COLUMN_CARD_COUNT;
    }

    public static String[] getProjection() {
        return projection;
    }
}
