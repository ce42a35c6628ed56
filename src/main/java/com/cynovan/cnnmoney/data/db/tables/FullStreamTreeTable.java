/*
 * Describes the table that caches stream tree nodes. Each row carries a uid, url, type, name, the
 * lft and rgt integers, two flag columns and an optional ticker symbol. Static getters hand out
 * the table and column names and the projection used for queries. onCreate builds the table, and
 * onUpgrade drops and rebuilds it, so cached nodes are lost on a version change.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class FullStreamTreeTable {

    private static final String TABLE_FULL_STREAM_TREE  = "full_stream_tree_table";

    private static final String COLUMN_ID                   = "_id";
    private static final String COLUMN_TIME_STAMP           = "time_stamp";
    private static final String COLUMN_UID                  = "uid";
    private static final String COLUMN_URL                  = "url";
    private static final String COLUMN_TYPE                 = "type";
    private static final String COLUMN_NAME                 = "name";
    /**
     * The SQL names are "lft" and "rgt", so code must use getColumnLeft and getColumnRight rather
     * than writing the plain words.
     */
    private static final String COLUMN_LEFT                 = "lft";
    private static final String COLUMN_RIGHT                = "rgt";
    /**
     * SQLite has no boolean type, so both flags are integer columns with no range check. Both are
     * not null, so an insert that leaves out either one fails.
     */
    private static final String COLUMN_HAS_THUMB            = "has_thumb";
    private static final String COLUMN_HAS_ENTITLEMENT_IMAGE = "has_entitlement";
    private static final String COLUMN_TICKER               = "ticker_symbol";

    /**
     * Only uid and the four integer columns are required. time_stamp is text here, so ordering by
     * it compares strings character by character.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_FULL_STREAM_TREE + "(" +
                    COLUMN_ID                    + " integer primary key autoincrement," +
                    COLUMN_TIME_STAMP            + " text, " +
                    COLUMN_UID                   + " text not null, " +
                    COLUMN_URL                   + " text, " +
                    COLUMN_TYPE                  + " text, " +
                    COLUMN_NAME                  + " text, " +
                    COLUMN_LEFT                  + " integer not null, " +
                    COLUMN_RIGHT                 + " integer not null, " +
                    COLUMN_HAS_THUMB             + " integer not null, " +
                    COLUMN_HAS_ENTITLEMENT_IMAGE + " integer not null, " +
                    COLUMN_TICKER                + " text " + // not required
                    ");";

    /**
     * Matches the create order: lft and rgt are at indexes 6 and 7, and ticker_symbol is at index
     * 10.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_URL, COLUMN_TYPE,
            COLUMN_NAME, COLUMN_LEFT, COLUMN_RIGHT, COLUMN_HAS_THUMB, COLUMN_HAS_ENTITLEMENT_IMAGE, COLUMN_TICKER};

    public static String getTable() {
        return TABLE_FULL_STREAM_TREE;
    }

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FULL_STREAM_TREE);
        onCreate(db);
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

    public static String getColumnType() {
        return COLUMN_TYPE;
    }

    public static String getColumnName() {
        return COLUMN_NAME;
    }

    public static String getColumnLeft() {
        return COLUMN_LEFT;
    }

    public static String getColumnRight() {
        return COLUMN_RIGHT;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnTicker() {
        return COLUMN_TICKER;
    }

    public static String getColumnUrl() { return COLUMN_URL; }

    public static String getColumnHasThumb() { return COLUMN_HAS_THUMB; }

    public static String getColumnHasEntitlementImage() { return COLUMN_HAS_ENTITLEMENT_IMAGE; }
}
