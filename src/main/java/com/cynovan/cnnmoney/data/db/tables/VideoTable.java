/*
 * Describes the SQLite table storing videos, each row tied to a parent by parent_uid and carrying
 * a url plus asset id, duration, ssid, profile, mstream and ad-sensitive values. Column constants
 * build both DB_CREATE and the projection in the same order, and static getters return the names.
 * onCreate creates the table. onUpgrade drops it with its rows and calls onCreate.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class VideoTable {
    private static final String TABLE_VIDEO_STORE = "video_store";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_VIDEO_UID = "video_uid";
    private static final String COLUMN_PARENT_UID = "parent_uid";
    /**
     * Stored as "video_id", a nullable column separate from video_uid.
     */
    private static final String COLUMN_VIDEO_ASSET_ID = "video_id";
    private static final String COLUMN_URL = "url";
    /**
     * Kept as text, so SQL sorting or comparison on it works on strings: "90" sorts after "120".
     */
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_SSID = "ssid";
    private static final String COLUMN_PROFILE = "profile";
    private static final String COLUMN_MSTREAM = "mstream";
    private static final String COLUMN_AD_SENSITIVE = "ad_sensitive";

    /**
     * Listed in create order, so a cursor from this projection has parent_uid at index 1,
     * video_uid at 2 and video_id at 3.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_PARENT_UID, COLUMN_VIDEO_UID, COLUMN_VIDEO_ASSET_ID, COLUMN_URL,
            COLUMN_DURATION, COLUMN_SSID, COLUMN_PROFILE, COLUMN_MSTREAM, COLUMN_AD_SENSITIVE};

    /**
     * parent_uid, video_uid and url are not null and must be given on insert. ad_sensitive is a
     * nullable integer.
     */
    private static final String DB_CREATE = "create table " + TABLE_VIDEO_STORE
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_PARENT_UID + " text not null, "
            + COLUMN_VIDEO_UID + " text not null, "
            + COLUMN_VIDEO_ASSET_ID + " text, "
            + COLUMN_URL + " text not null, "
            + COLUMN_DURATION + " text, "
            + COLUMN_SSID + " text, "
            + COLUMN_PROFILE + " text, "
            + COLUMN_MSTREAM + " text, "
            + COLUMN_AD_SENSITIVE + " integer "
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    /**
     * Both version numbers are ignored, and every upgrade deletes all stored videos.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_STORE);
        onCreate(database);
    }

    public static String getColumnAdSensitive() {
        return COLUMN_AD_SENSITIVE;
    }

    public static String getTable() {
        return TABLE_VIDEO_STORE;
    }

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnParentUid() {
        return COLUMN_PARENT_UID;
    }

    public static String getColumnVideoUid() {
        return COLUMN_VIDEO_UID;
    }

    public static String getColumnUrl() {
        return COLUMN_URL;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnVideoAssetId() {
        return COLUMN_VIDEO_ASSET_ID;
    }

    public static String getColumnDuration() {
        return COLUMN_DURATION;
    }

    public static String getColumnSsid() {
        return COLUMN_SSID;
    }

    public static String getColumnProfile() {
        return COLUMN_PROFILE;
    }

    public static String getColumnMstream() {
        return COLUMN_MSTREAM;
    }
}
