/*
 * Defines the image store table, which keeps each image's url, size, caption, order, type and
 * optional raw bytes under the uid of its parent. Two projections serve reads: the full one
 * includes the blob, and the simple one holds only id, parent uid, size, type and url. onUpgrade
 * drops and recreates the table, discarding every stored image.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class ImageStoreTable {

    private static final String TABLE_IMAGE_STORE  = "image_store";
    private static final String COLUMN_ID          = "_id";
    private static final String COLUMN_PARENT_UID  = "parent_uid";
    private static final String COLUMN_URL         = "url";
    private static final String COLUMN_IMAGE_CAPTION = "caption";
    /**
     * Nullable blob, so a row can hold an image's url and size with no bytes.
     */
    private static final String COLUMN_IMAGE_BLOB    = "image_blob";
    private static final String COLUMN_IMAGE_WIDTH   = "width";
    private static final String COLUMN_IMAGE_HEIGHT  = "height";
    /**
     * Declared text, so ORDER BY img_order compares strings: "10" sorts before "2" unless the
     * values are padded or cast.
     */
    private static final String COLUMN_IMAGE_ORDER   = "img_order";
    private static final String COLUMN_IMAGE_TYPE    = "img_type";

    private static final String DB_CREATE =
            "create table " + TABLE_IMAGE_STORE + "(" +
                    COLUMN_ID                 + " integer primary key autoincrement," +
                    COLUMN_PARENT_UID         + " text not null, " +
                    COLUMN_URL                + " text not null, " +
                    COLUMN_IMAGE_ORDER        + " text, " +
                    COLUMN_IMAGE_CAPTION      + " text, " +
                    COLUMN_IMAGE_BLOB         + " blob, " +
                    COLUMN_IMAGE_WIDTH        + " integer not null, " +
                    COLUMN_IMAGE_HEIGHT       + " integer not null, " +
                    COLUMN_IMAGE_TYPE         + " text " +
                    ");";

    /**
     * Column order differs from the create statement: caption is at index 2, blob at 3, and url
     * last at 8. Read the cursor by column name.
     */
    private static final String[] projection = {COLUMN_ID, COLUMN_PARENT_UID, COLUMN_IMAGE_CAPTION, COLUMN_IMAGE_BLOB,
            COLUMN_IMAGE_WIDTH, COLUMN_IMAGE_HEIGHT, COLUMN_IMAGE_ORDER, COLUMN_IMAGE_TYPE, COLUMN_URL};

    /**
     * Leaves out the blob, caption and order, so listing images does not pull image bytes into the
     * cursor.
     */
    private static final String[] projectionNoBlob = {COLUMN_ID, COLUMN_PARENT_UID, COLUMN_IMAGE_WIDTH,
            COLUMN_IMAGE_HEIGHT, COLUMN_IMAGE_TYPE, COLUMN_URL};

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE_STORE);
        onCreate(db);
    }

    public static String getTable() {
        return TABLE_IMAGE_STORE;
    }

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnImageBlob() {
        return COLUMN_IMAGE_BLOB;
    }

    public static String getColumnImageWidth() {
        return COLUMN_IMAGE_WIDTH;
    }

    public static String getColumnImageHeight() {
        return COLUMN_IMAGE_HEIGHT;
    }

    public static String getColumnImageOrder() {
        return COLUMN_IMAGE_ORDER;
    }

    public static String[] getProjection() {
        return projection;
    }

    public static String[] getSimpleProjection() {
        return projectionNoBlob;
    }

    public static String getColumnImageType() {
        return COLUMN_IMAGE_TYPE;
    }

    public static String getColumnImageCaption() {
        return COLUMN_IMAGE_CAPTION;
    }

    public static String getColumnUrl() {
        return COLUMN_URL;
    }

    public static String getColumnParentUid() {
        return COLUMN_PARENT_UID;
    }

}
