/*
 * Describes the SQLite table that holds promo entries linked to a parent card, and exposes its
 * table name, column names and projection through static getters. onCreate executes the create
 * statement. onUpgrade drops the table, discarding its rows, and calls onCreate to rebuild it.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class PromoDataSetTable {
    private static final String TABLE_PROMO_DATASET = "promo_dataset_table";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_UID = "uid";
    /**
     * The Java name says card id, but the stored column is "parent_uid".
     */
    private static final String COLUMN_PARENT_CARD_ID = "parent_uid";
    private static final String COLUMN_STREAM = "stream";
    private static final String COLUMN_HEADLINE = "headline";
    private static final String COLUMN_BODY = "body";

    private static final String[] projection = {COLUMN_ID, COLUMN_UID, COLUMN_PARENT_CARD_ID, COLUMN_STREAM, COLUMN_HEADLINE, COLUMN_BODY};

    /**
     * uid and parent_uid are both not null, so a promo row cannot be inserted without the uid of
     * the card it belongs to. stream, headline and body may be null.
     */
    private static final String DB_CREATE = "create table " + TABLE_PROMO_DATASET
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_UID  + " text not null, "
            + COLUMN_PARENT_CARD_ID + " text not null, "
            + COLUMN_STREAM  + " text, "
            + COLUMN_HEADLINE + " text, "
            + COLUMN_BODY  + " text "
            + ");";

    public static String getTable() {
        return TABLE_PROMO_DATASET;
    }

    /**
     * For a static method, final only stops a subclass from hiding it.
     */
    public static final void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMO_DATASET);
        onCreate(database);
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnUid() {
        return COLUMN_UID;
    }

    public static String getColumnParentCardId() {
        return COLUMN_PARENT_CARD_ID;
    }

    public static String getColumnStream() {
        return COLUMN_STREAM;
    }

    public static String getColumnHeadline() {
        return COLUMN_HEADLINE;
    }

    public static String getColumnBody() {
        return COLUMN_BODY;
    }
}
