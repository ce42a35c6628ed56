/*
 * Defines the table that stores market data offline, one row per ticker symbol under a parent card
 * uid. Each row holds price change fields, display text, trading state and the stream the row
 * links to. Static getters expose every SQL column name, and getProjection lists all twenty
 * columns in create order. The database helper calls onCreate for a new database and onUpgrade on
 * a version change, which drops the table and recreates it empty.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Offlines Market Data
 */

public class MarketDataSetTable {

    private static final String TABLE_MARKETS_DATA_SET  = "markets_data_set_table";

    private static final String COLUMN_ID               = "_id";
    private static final String COLUMN_TICKER_SYMBOL    = "ticker_symbol";
    /**
     * Integer time stamp, so age checks such as time_stamp < ? compare numerically rather than as
     * text.
     */
    private static final String COLUMN_TIME_STAMP       = "time_stamp";
    private static final String COLUMN_PARENT_CARD_ID   = "parent_uid";
    /**
     * value, change_value and change_percent are text columns, so the strings are kept as given
     * and ORDER BY on them is textual: "9.5" sorts after "10.2".
     */
    private static final String COLUMN_VALUE            = "value";
    private static final String COLUMN_CHANGE_VALUE     = "change_value";
    private static final String COLUMN_CHANGE_DIRECTION = "change_direction";
    private static final String COLUMN_LABEL            = "label";
    private static final String COLUMN_SUBTITLE         = "subtitle";
    private static final String COLUMN_CHANGE_PERCENT   = "change_percent";
    private static final String COLUMN_CHANGE_FORMATTED = "change_formatted";
    private static final String COLUMN_CARD_TYPE        = "card_type";
    private static final String COLUMN_LAST_TRADE_TIME  = "last_trade_time";
    /**
     * detail and in_session are nullable integers. Android's Cursor.getInt returns 0 for a null,
     * so readers must call isNull to tell a missing value from a zero.
     */
    private static final String COLUMN_DETAIL           = "detail";
    private static final String COLUMN_IN_SESSION       = "in_session";
    private static final String COLUMN_STREAM_UID       = "stream_uid";
    private static final String COLUMN_STREAM_URL       = "stream_url";
    /**
     * Java and SQL names differ here: COLUMN_STREAM_TICKER_SYMBOL is "stream_ticker". Likewise,
     * COLUMN_PARENT_CARD_ID is "parent_uid".
     */
    private static final String COLUMN_STREAM_TICKER_SYMBOL = "stream_ticker";
    private static final String COLUMN_STREAM_NAME          = "stream_name";
    private static final String COLUMN_STREAM_DATA_ONLY     = "stream_data_only";

    /**
     * The only not-null columns besides _id are ticker_symbol, time_stamp and parent_uid. Nothing
     * is unique, so writing the same ticker again for the same parent card adds a second row
     * unless the writer deletes or replaces the old one.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_MARKETS_DATA_SET + "(" +
                    COLUMN_ID               + " integer primary key autoincrement," +
                    COLUMN_TICKER_SYMBOL    + " text not null, " +
                    COLUMN_TIME_STAMP       + " integer not null, " +
                    COLUMN_PARENT_CARD_ID   + " text not null, " +
                    COLUMN_VALUE            + " text, " +
                    COLUMN_CHANGE_VALUE     + " text, " +
                    COLUMN_CHANGE_DIRECTION + " text, " +
                    COLUMN_LABEL            + " text, " +
                    COLUMN_SUBTITLE         + " text, " +
                    COLUMN_CHANGE_PERCENT   + " text, " +
                    COLUMN_CHANGE_FORMATTED + " text, " +
                    COLUMN_CARD_TYPE        + " text, " +
                    COLUMN_LAST_TRADE_TIME  + " text, " +
                    COLUMN_DETAIL           + " integer, " +
                    COLUMN_IN_SESSION       + " integer, " +
                    COLUMN_STREAM_UID       + " text, " +
                    COLUMN_STREAM_URL       + " text, " +
                    COLUMN_STREAM_TICKER_SYMBOL   + " text, " +
                    COLUMN_STREAM_NAME      + " text, " +
                    COLUMN_STREAM_DATA_ONLY + " integer " + // not required
                    ");";

    /**
     * Same order as the create statement, so with this projection ticker_symbol is at index 1 and
     * stream_data_only at index 19. getProjection returns this shared array, so callers must not
     * change it.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TICKER_SYMBOL, COLUMN_TIME_STAMP, COLUMN_PARENT_CARD_ID,
            COLUMN_VALUE, COLUMN_CHANGE_VALUE, COLUMN_CHANGE_DIRECTION, COLUMN_LABEL, COLUMN_SUBTITLE,
            COLUMN_CHANGE_PERCENT, COLUMN_CHANGE_FORMATTED, COLUMN_CARD_TYPE, COLUMN_LAST_TRADE_TIME, COLUMN_DETAIL,
            COLUMN_IN_SESSION, COLUMN_STREAM_UID, COLUMN_STREAM_URL, COLUMN_STREAM_TICKER_SYMBOL, COLUMN_STREAM_NAME,
            COLUMN_STREAM_DATA_ONLY};

    public static final void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKETS_DATA_SET);
        onCreate(db);
    }

    public static String getColumnTimeStamp() {
        return COLUMN_TIME_STAMP;
    }

    public static String getTable() {
        return TABLE_MARKETS_DATA_SET;
    }

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnParentCardId() {
        return COLUMN_PARENT_CARD_ID;
    }

    public static String getColumnTickerSymbol() {
        return COLUMN_TICKER_SYMBOL;
    }

    public static String getColumnValue() {
        return COLUMN_VALUE;
    }

    public static String getColumnChangeValue() {
        return COLUMN_CHANGE_VALUE;
    }

    public static String getColumnChangeDirection() {
        return COLUMN_CHANGE_DIRECTION;
    }

    public static String getColumnLabel() {
        return COLUMN_LABEL;
    }

    public static String getColumnSubtitle() {
        return COLUMN_SUBTITLE;
    }

    public static String getColumnChangePercent() {
        return COLUMN_CHANGE_PERCENT;
    }

    public static String getColumnCardType() {
        return COLUMN_CARD_TYPE;
    }

    public static String getColumnLastTradeTime() {
        return COLUMN_LAST_TRADE_TIME;
    }

    public static String getColumnDetail() {
        return COLUMN_DETAIL;
    }

    public static String getColumnInSession() {
        return COLUMN_IN_SESSION;
    }

    public static String getColumnStreamUid() {
        return COLUMN_STREAM_UID;
    }

    public static String getColumnStreamUrl() {
        return COLUMN_STREAM_URL;
    }

    public static String getColumnStreamTickerSymbol() {
        return COLUMN_STREAM_TICKER_SYMBOL;
    }

    public static String getColumnStreamName() {
        return COLUMN_STREAM_NAME;
    }

    public static String getColumnStreamDataOnly() {
        return COLUMN_STREAM_DATA_ONLY;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnChangeFormatted() {
        return COLUMN_CHANGE_FORMATTED;
    }
}
