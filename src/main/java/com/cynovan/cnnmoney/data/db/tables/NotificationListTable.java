/*
 * Keeps the name, columns and create statement of the SQLite table that stores notification rows,
 * and returns them through static getters so queries and inserts elsewhere use the same strings.
 * The column constants feed both DB_CREATE and the projection array. onCreate executes DB_CREATE,
 * and onUpgrade drops the table before calling onCreate. Because the statement is a plain create
 * table, onCreate throws if the table already exists.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class NotificationListTable {

    private static final String TABLE_NOTIFICATION_LIST = "notification_list_table";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TIME_STAMP = "time_stamp";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_BODY = "body";
    private static final String COLUMN_STREAM = "stream";
    private static final String COLUMN_SENT = "sent";
    private static final String COLUMN_SHARE = "share";
    private static final String COLUMN_URL = "url";

    /**
     * Lists the columns in the same order as the create statement, so a cursor queried with this
     * array has _id at index 0, uid at 2 and url at 8.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_TITLE, COLUMN_BODY, COLUMN_STREAM, COLUMN_SENT, COLUMN_SHARE,
            COLUMN_URL};

    /**
     * Only uid is declared not null, so an insert without it violates the constraint. Every other
     * column, time stamp and sent included, is optional text.
     */
    private static final String DB_CREATE = "create table " + TABLE_NOTIFICATION_LIST
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_TIME_STAMP  + " text, " + COLUMN_UID + " text not null, "
            + COLUMN_TITLE + " text, " + COLUMN_BODY + " text, "
            + COLUMN_STREAM + " text, " + COLUMN_SENT + " text, "
            + COLUMN_SHARE + " text, " + COLUMN_URL  + " text "
            + ");";

    public static String getTable() {
        return TABLE_NOTIFICATION_LIST;
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    /**
     * Both version numbers are unused. Any upgrade drops every notification row and recreates the
     * table empty, and IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_LIST);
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

    public static String getColumnTitle() {
        return COLUMN_TITLE;
    }

    public static String getColumnBody() {
        return COLUMN_BODY;
    }

    public static String getColumnStream() {
        return COLUMN_STREAM;
    }

    public static String getColumnSent() {
        return COLUMN_SENT;
    }

    public static String getColumnUrl() {
        return COLUMN_URL;
    }

    public static String getColumnShare() {
        return COLUMN_SHARE;
    }

    public static String[] getProjection() {
        return projection;
    }
}
