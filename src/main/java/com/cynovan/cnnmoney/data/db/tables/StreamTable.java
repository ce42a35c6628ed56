/*
 * Defines the SQLite table of streams, one row per stream holding its name, type, ticker, ad
 * settings, image flags and notification flag. Its column constants build both DB_CREATE and the
 * projection, which list columns in the same order, and static getters expose each name. onCreate
 * runs DB_CREATE on a database that lacks the table. onUpgrade drops the table with its rows and
 * calls onCreate.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class StreamTable {
    private static final String TABLE_STREAM = "stream_table";

    /**
     * "_id" is the column name Android's CursorAdapter requires. autoincrement keeps SQLite from
     * reusing the id of a deleted row.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TIME_STAMP = "time_stamp";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TICKER = "ticker_symbol";
    private static final String COLUMN_CREATED = "created";
    private static final String COLUMN_MODIFIED = "modified";
    private static final String COLUMN_HAS_THUMB = "has_thumb";
    /**
     * The ADD constants map to columns spelled "ad_unit_id" and "ad_branding".
     */
    private static final String COLUMN_ADD_UNIT_ID = "ad_unit_id";
    private static final String COLUMN_ADD_BRANDING = "ad_branding";
    /**
     * Stored as "notifications", a nullable integer, so a stream with no setting holds null rather
     * than 0.
     */
    private static final String COLUMN_IS_NOTIFY = "notifications";
    private static final String COLUMN_HAS_ENTITLEMENT_IMAGE = "has_ent_image";

    /**
     * Matches the create order, so in a cursor queried with it has_thumb is index 9, has_ent_image
     * is 10 and notifications is 13.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_URL, COLUMN_TYPE,COLUMN_NAME, COLUMN_TICKER,
            COLUMN_CREATED, COLUMN_MODIFIED, COLUMN_HAS_THUMB, COLUMN_HAS_ENTITLEMENT_IMAGE, COLUMN_ADD_UNIT_ID, COLUMN_ADD_BRANDING,
            COLUMN_IS_NOTIFY};

    /**
     * has_thumb and has_ent_image are not null alongside uid, so inserting a stream without either
     * flag fails.
     */
    private static final String DB_CREATE = "create table " + TABLE_STREAM
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_TIME_STAMP + " text, " + COLUMN_UID + " text not null, "
            + COLUMN_URL + " text, " + COLUMN_TYPE + " text, "
            + COLUMN_NAME + " text, " + COLUMN_TICKER + " text, "
            + COLUMN_CREATED + " text, " + COLUMN_MODIFIED + " text, "
            + COLUMN_HAS_THUMB + " integer not null, " + COLUMN_HAS_ENTITLEMENT_IMAGE + " integer not null, "
            + COLUMN_ADD_UNIT_ID + " text, "
            + COLUMN_ADD_BRANDING + " text, " + COLUMN_IS_NOTIFY + " integer "
            + ");";

    public static String getTable() {
        return TABLE_STREAM;
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    /**
     * The version numbers are unused, and any upgrade discards every stored stream.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_STREAM);
        onCreate(database);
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

    public static String getColumnUrl() {
        return COLUMN_URL;
    }

    public static String getColumnType() {
        return COLUMN_TYPE;
    }

    public static String getColumnName() {
        return COLUMN_NAME;
    }

    public static String getColumnTicker() {
        return COLUMN_TICKER;
    }

    public static String getColumnCreated() {
        return COLUMN_CREATED;
    }

    public static String getColumnModified() {
        return COLUMN_MODIFIED;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnHasThumb() {
        return COLUMN_HAS_THUMB;
    }

    public static String getColumnAddUnitId() {
        return COLUMN_ADD_UNIT_ID;
    }

    public static String getColumnAddBranding() {
        return COLUMN_ADD_BRANDING;
    }

    public static String getColumnHasEntitlementImage() {
        return COLUMN_HAS_ENTITLEMENT_IMAGE;
    }

    public static String getColumnIsNotify() {
        return COLUMN_IS_NOTIFY;
    }
}
