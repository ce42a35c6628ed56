/*
 * Holds the schema of the configuration table, whose text columns store a time stamp and a set of
 * URLs, and publishes its table and column names as static getters. The database helper calls
 * onCreate for a new database. It calls onUpgrade on a version change, which drops the table and
 * rebuilds it empty.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class ConfigTable
{
    public static String getTable() {
        return TABLE_CONFIGURATION;
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGURATION);
        onCreate(db);
    }

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnTimeStamp() {
        return COLUMN_TIME_STAMP;
    }

    public static String getColumnStreamersUrl() { return COLUMN_STREAMERS_URL; }

    public static String getColumnUserStreamUrl() { return COLUMN_USER_STREAM_URL; }

    public static String getColumnStreamsUrl() { return COLUMN_STREAMS_URL; }

    public static String getColumnCardsUrl() { return COLUMN_CARDS_URL; }

    public static String getColumnArticlesUrl() { return COLUMN_ARTICLES_URL; }

    public static String getColumnTweetsUrl() { return COLUMN_TWEETS_URL; }

    public static String getColumnStreamtreeUrl() { return COLUMN_STREAMTREE_URL; }

    public static String[] getProjection() { return projection; }

    private static final String TABLE_CONFIGURATION  = "configuration";

    /**
     * Named _id, the column name Android's CursorAdapter requires.
     */
    private static final String COLUMN_ID              = "_id";
    private static final String COLUMN_TIME_STAMP      = "time_stamp";
    /**
     * Java and SQL names differ here: COLUMN_STREAMERS_URL is "streamer_url", COLUMN_TWEETS_URL is
     * "tweet_url" and COLUMN_STREAMTREE_URL is "stream_tree". Queries should take names from the
     * getters rather than guess them from the constant names.
     */
    private static final String COLUMN_STREAMERS_URL   = "streamer_url";
    private static final String COLUMN_USER_STREAM_URL = "user_streams_url";
    private static final String COLUMN_STREAMS_URL     = "streams_url";
    private static final String COLUMN_CARDS_URL       = "cards_url";
    private static final String COLUMN_ARTICLES_URL    = "articles_url";
    private static final String COLUMN_TWEETS_URL      = "tweet_url";
    private static final String COLUMN_STREAMTREE_URL      = "stream_tree";


    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_STREAMERS_URL, COLUMN_USER_STREAM_URL, COLUMN_STREAMS_URL,
            COLUMN_CARDS_URL, COLUMN_ARTICLES_URL, COLUMN_TWEETS_URL, COLUMN_STREAMTREE_URL };

    /**
     * Every non-id column is not null, so an insert must supply all seven values, the time stamp
     * plus six URLs, or SQLite rejects the row. In that case SQLiteDatabase.insert returns -1
     * instead of throwing.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_CONFIGURATION + "(" +
            COLUMN_ID              + " integer primary key autoincrement," +
            COLUMN_TIME_STAMP      + " text not null, " +
            COLUMN_STREAMERS_URL   + " text not null, " +
            COLUMN_USER_STREAM_URL + " text not null, " +
            COLUMN_STREAMS_URL     + " text not null, " +
            COLUMN_CARDS_URL       + " text not null, " +
            COLUMN_TWEETS_URL      + " text not null, " +
            COLUMN_STREAMTREE_URL  + " text not null " +
            ");";

}
