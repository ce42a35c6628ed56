/*
 * Defines the table that stores DFP ad records offline, one row per ad, keyed by a uid and the uid
 * of its parent card. Static getters expose the table and column names, and getProjection supplies
 * the thirteen columns for queries. The database helper creates the table with onCreate. On a
 * schema version change, onUpgrade drops the table and creates it empty.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Offlines DFP Ads
 */

public class DFPDataSetTable {

    private static final String TABLE_DFP_DATASET = "dfp_dataset_table";

    private static final String COLUMN_ID               = "_id";
    /**
     * Declared integer here, unlike the text time stamps of the campaigns and stream tree tables,
     * so comparisons such as time_stamp < ? are numeric.
     */
    private static final String COLUMN_TIME_STAMP       = "time_stamp";
    private static final String COLUMN_UID              = "uid";
    /**
     * The constant is named as a card id, but the SQL column is "parent_uid", the same name
     * MarketDataSetTable uses for its parent card column.
     */
    private static final String COLUMN_PARENT_CARD_ID   = "parent_uid";
    private static final String COLUMN_AD_DISPLAY_NAME  = "display_name";
    private static final String COLUMN_MSTREAM          = "mstream";
    private static final String COLUMN_DFP_AD_UNIT      = "ad_unit";
    private static final String COLUMN_STREAM           = "stream";
    private static final String COLUMN_WIDTH            = "width";
    private static final String COLUMN_HEIGHT           = "height";
    private static final String COLUMN_AD_POSITION      = "ad_position";
    private static final String COLUMN_AD_TYPE          = "ad_type";
    private static final String COLUMN_AD_SIZES         = "ad_sizes";

    /**
     * uid, parent_uid and time_stamp are not null, so an insert must supply them. width and height
     * are text columns, so sizes come back as strings that the reader must convert. uid has no
     * unique constraint, so storing the same ad twice yields two rows.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_DFP_DATASET + "(" +
                    COLUMN_ID              + " integer primary key autoincrement," +
                    COLUMN_TIME_STAMP      + " integer not null, " +
                    COLUMN_UID             + " text not null, " +
                    COLUMN_PARENT_CARD_ID  + " text not null, " +
                    COLUMN_AD_DISPLAY_NAME + " text, " +
                    COLUMN_MSTREAM         + " text, " +
                    COLUMN_DFP_AD_UNIT     + " text, " +
                    COLUMN_STREAM          + " text, " +
                    COLUMN_WIDTH           + " text, " +
                    COLUMN_HEIGHT          + " text, " +
                    COLUMN_AD_POSITION     + " text, " +
                    COLUMN_AD_TYPE         + " text, " +
                    COLUMN_AD_SIZES        + " text " + // not required
                    ");";

    /**
     * Follows the create statement's order, so a cursor built from this projection has time_stamp
     * at index 1 and ad_sizes at index 12.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_PARENT_CARD_ID,
            COLUMN_AD_DISPLAY_NAME, COLUMN_MSTREAM, COLUMN_DFP_AD_UNIT, COLUMN_STREAM, COLUMN_WIDTH, COLUMN_HEIGHT,
            COLUMN_AD_POSITION, COLUMN_AD_TYPE, COLUMN_AD_SIZES};

    public static String getTable() {
        return TABLE_DFP_DATASET;
    }

    public static final void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DFP_DATASET);
        onCreate(db);
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnTimeStamp() {
        return COLUMN_TIME_STAMP;
    }

    public static String getColumnUid() {
        return COLUMN_UID;
    }

    public static String getColumnParentCardId() {
        return COLUMN_PARENT_CARD_ID;
    }

    public static String getColumnAdDisplayName() {
        return COLUMN_AD_DISPLAY_NAME;
    }

    public static String getColumnMstream() {
        return COLUMN_MSTREAM;
    }

    public static String getColumnDfpAdUnit() {
        return COLUMN_DFP_AD_UNIT;
    }

    public static String getColumnStream() {
        return COLUMN_STREAM;
    }

    public static String getColumnWidth() {
        return COLUMN_WIDTH;
    }

    public static String getColumnHeight() {
        return COLUMN_HEIGHT;
    }

    public static String getColumnAdPosition() { return COLUMN_AD_POSITION; }

    public static String getColumnAdType() {
        return COLUMN_AD_TYPE;
    }

    public static String getColumnAdSizes() { return COLUMN_AD_SIZES; }
}
