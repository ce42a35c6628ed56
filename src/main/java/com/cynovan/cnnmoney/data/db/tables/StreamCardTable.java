/*
 * Defines the SQLite table that caches stream cards, with each row flattening a card and the
 * content it shows into one set of columns. The column constants are combined twice, into
 * DB_CREATE and into the projection array, and the getters hand out the same names for queries,
 * selections and inserts. onCreate executes DB_CREATE on a database that lacks the table.
 * onUpgrade drops the table with all cached cards and then calls onCreate. Column order differs
 * between the create statement and the projection, so cursor positions depend on which one a query
 * follows.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class StreamCardTable {
    private static final String TABLE_STREAM_CARD = "stream_card_table";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TIME_STAMP = "time_stamp";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_TICKER_SYMBOL = "ticker_symbol";
    private static final String COLUMN_STREAM = "stream";
    private static final String COLUMN_STREAM_ATTRIBUTION = "stream_attribution";
    private static final String COLUMN_URL = "url";
    /**
     * These are stored as "base_type" and "base_subtype", names that differ from the constants.
     * SQL written by hand must use these stored names, which the getters return.
     */
    private static final String COLUMN_CARD_TYPE = "base_type";
    private static final String COLUMN_CARD_SUBTYPE = "base_subtype";
    private static final String COLUMN_IS_PUBLISHED = "is_published";
    private static final String COLUMN_CREATED = "created";
    private static final String COLUMN_MODIFIED = "modified";
    private static final String COLUMN_CONTENT_UID = "content_uid";
    private static final String COLUMN_CONTENT_URL = "content_url";
    private static final String COLUMN_CONTENT_HEADLINE = "content_headline";
    private static final String COLUMN_CONTENT_PUBLISHED = "content_published";
    private static final String COLUMN_CONTENT_CARD_TYPE = "content_card_type";
    /**
     * This column and twitter_id below lack the content_ prefix that their constants carry.
     */
    private static final String COLUMN_CONTENT_SHARE_URL = "share_url";
    private static final String COLUMN_CONTENT_IS_PUBLISHED = "content_is_published";
    private static final String COLUMN_CONTENT_SOURCE = "content_source";
    private static final String COLUMN_CONTENT_CREATED = "content_created";
    private static final String COLUMN_CONTENT_MODIFIED = "content_modified";
    private static final String COLUMN_CONTENT_TWITTER_ID = "twitter_id";
    private static final String COLUMN_HAS_MAIN_IMAGE = "has_main_image";
    private static final String COLUMN_SHOW_CONTENT_PUBLISHED = "show_content_published";
    private static final String COLUMN_CONTENT_SUMMARY = "content_summary";

    /**
     * Holds all 26 columns, but not in table order. share_url is index 17 in the table yet index
     * 19 in a cursor queried with this array, and content_modified, content_source and
     * content_is_published shift with it. Reading columns by name through getColumnIndex avoids
     * relying on either order.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_TICKER_SYMBOL, COLUMN_STREAM, COLUMN_URL, COLUMN_CARD_TYPE, COLUMN_CARD_SUBTYPE,
            COLUMN_IS_PUBLISHED, COLUMN_CREATED, COLUMN_MODIFIED, COLUMN_CONTENT_UID, COLUMN_CONTENT_URL, COLUMN_CONTENT_HEADLINE,
            COLUMN_CONTENT_PUBLISHED, COLUMN_CONTENT_CARD_TYPE, COLUMN_CONTENT_CREATED, COLUMN_CONTENT_MODIFIED, COLUMN_CONTENT_SOURCE, COLUMN_CONTENT_SHARE_URL, COLUMN_CONTENT_IS_PUBLISHED, COLUMN_CONTENT_TWITTER_ID,
            COLUMN_HAS_MAIN_IMAGE, COLUMN_SHOW_CONTENT_PUBLISHED, COLUMN_STREAM_ATTRIBUTION, COLUMN_CONTENT_SUMMARY};

    /**
     * Apart from uid, only has_main_image and show_content_published are not null, so an insert
     * must supply both flags or fail the constraint. is_published and content_is_published are
     * nullable integers, and every date-like column is text.
     */
    private static final String DB_CREATE = "create table " + TABLE_STREAM_CARD
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_TIME_STAMP + " text, " + COLUMN_UID + " text not null, "
            + COLUMN_TICKER_SYMBOL  + " text, " + COLUMN_STREAM + " text, "
            + COLUMN_URL + " text, " + COLUMN_CARD_TYPE + " text, "
            + COLUMN_CARD_SUBTYPE + " text, " + COLUMN_IS_PUBLISHED + " integer, "
            + COLUMN_CREATED + " text, " + COLUMN_MODIFIED + " text, "
            + COLUMN_CONTENT_UID + " text, " + COLUMN_CONTENT_URL + " text, "
            + COLUMN_CONTENT_HEADLINE + " text, " + COLUMN_CONTENT_PUBLISHED + " text, "
            + COLUMN_CONTENT_CARD_TYPE + " text, "
            + COLUMN_CONTENT_CREATED + " text, "
            + COLUMN_CONTENT_SHARE_URL + " text, "
            + COLUMN_CONTENT_MODIFIED + " text, " + COLUMN_CONTENT_IS_PUBLISHED + " integer, "
            + COLUMN_CONTENT_SOURCE + " text, " + COLUMN_CONTENT_TWITTER_ID + " text, "
            + COLUMN_HAS_MAIN_IMAGE + " integer not null, " + COLUMN_SHOW_CONTENT_PUBLISHED + " integer not null, "
            + COLUMN_STREAM_ATTRIBUTION + " text, " + COLUMN_CONTENT_SUMMARY + " text "
            + ");";

    public static String getTable() {
        return TABLE_STREAM_CARD;
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    /**
     * Both versions are ignored. Every upgrade empties the card cache, and it stays empty until
     * new cards are inserted.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_STREAM_CARD);
        onCreate(database);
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

    /**
     * Returns the same static array on each call, so changing one of its elements changes the
     * projection that every later caller gets.
     */
    public static String[] getProjection() {
        return projection;
    }

    public static String getColumnStream() {
        return COLUMN_STREAM;
    }

    public static String getColumnStreamAttribution() {
        return COLUMN_STREAM_ATTRIBUTION;
    }

    public static String getColumnCreated() {
        return COLUMN_CREATED;
    }

    public static String getColumnModified() {
        return COLUMN_MODIFIED;
    }

    public static String getColumnContentUid() {
        return COLUMN_CONTENT_UID;
    }

    public static String getColumnContentUrl() {
        return COLUMN_CONTENT_URL;
    }

    public static String getColumnContentHeadline() {
        return COLUMN_CONTENT_HEADLINE;
    }

    public static String getColumnContentPublished() {
        return COLUMN_CONTENT_PUBLISHED;
    }

    public static String getColumnShowContentPublished() {
        return COLUMN_SHOW_CONTENT_PUBLISHED;
    }

    public static String getColumnContentCardType() {
        return COLUMN_CONTENT_CARD_TYPE;
    }

    public static String getColumnContentCreated() {
        return COLUMN_CONTENT_CREATED;
    }

    public static String getColumnContentModified() {
        return COLUMN_CONTENT_MODIFIED;
    }

    public static String getColumnContentSource() {
        return COLUMN_CONTENT_SOURCE;
    }

    public static String getColumnIsPublished() {
        return COLUMN_IS_PUBLISHED;
    }

    public static String getColumnContentIsPublished() {
        return COLUMN_CONTENT_IS_PUBLISHED;
    }

    public static String getColumnContentTwitterId() {
        return COLUMN_CONTENT_TWITTER_ID;
    }

    /**
     * Returns "base_type", not a name ending in card_type. The content's own type is the separate
     * content_card_type column.
     */
    public static String getColumnCardType() {
        return COLUMN_CARD_TYPE;
    }

    public static String getColumnCardSubType() {
        return COLUMN_CARD_SUBTYPE;
    }

    public static String getColumnTickerSymbol() {
        return COLUMN_TICKER_SYMBOL;
    }

    public static String getColumnContentShareUrl() {
        return COLUMN_CONTENT_SHARE_URL;
    }

    /**
     * Names a not-null integer column, one of the three columns an inserted card cannot leave
     * null.
     */
    public static String getColumnHasMainImage() {
        return COLUMN_HAS_MAIN_IMAGE;
    }

    public static String getColumnContentSummary() {
        return COLUMN_CONTENT_SUMMARY;
    }
}
