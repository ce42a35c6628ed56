/*
 * Exposes the app's local SQLite tables to callers through content URIs, one URI per table, built
 * from a single authority and each table class's name. A static UriMatcher turns an incoming URI
 * into an integer code, and each of insert, query, update and delete switches on that code to pick
 * the matching table before calling SQLiteDatabase through the shared helper. Any URI that is not
 * exactly the authority plus one registered table name is rejected with IllegalArgumentException.
 * SQL failures inside a single operation are caught and reported through the return value rather
 * than thrown. applyBatch runs a list of operations inside one database transaction by calling
 * back into these same methods.
 */
package com.cynovan.cnnmoney.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.cynovan.cnnmoney.data.db.tables.CampaignsTable;
import com.cynovan.cnnmoney.data.db.tables.ConfigTable;
import com.cynovan.cnnmoney.data.db.tables.DFPDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.MarketStreamSectionTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStocksChartTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStocksCompetitorsTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStocksExecutiveTable;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;
import com.cynovan.cnnmoney.data.db.tables.NotificationListTable;
import com.cynovan.cnnmoney.data.db.tables.PromoDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.db.tables.StreamTable;
import com.cynovan.cnnmoney.data.db.tables.VideoTable;

import java.util.ArrayList;

/**
 * ContentProvider for SQL database
 */
public class CNNMoneyStreamContentProvider extends ContentProvider {

    /**
     * Every public URI and every matcher rule below is built from this authority, so a URI
     * carrying any other authority matches no rule and is rejected by each operation.
     */
    public static final String AUTHORITY = "com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider";
    public static final String CONTENT = "content://";

    public static final Uri CONTENT_URI_CONFIGURATION = Uri.parse(CONTENT + AUTHORITY +"/"+ ConfigTable.getTable());
    public static final Uri CONTENT_URI_FULL_STREAM_TREE = Uri.parse(CONTENT + AUTHORITY +"/"+ FullStreamTreeTable.getTable());
    public static final Uri CONTENT_URI_MARKET_STOCK = Uri.parse(CONTENT + AUTHORITY +"/"+ MarketsStockTable.getTable());
    public static final Uri CONTENT_URI_MARKETS_STOCKS_COMPETITORS = Uri.parse(CONTENT + AUTHORITY +"/"+ MarketsStocksCompetitorsTable.getTable());
    public static final Uri CONTENT_URI_MARKETS_STOCKS_EXECUTIVES = Uri.parse(CONTENT + AUTHORITY +"/"+ MarketsStocksExecutiveTable.getTable());
    public static final Uri CONTENT_URI_MARKETS_STOCKS_GRAPH = Uri.parse(CONTENT + AUTHORITY +"/"+ MarketsStocksChartTable.getTable());
    public static final Uri CONTENT_URI_IMAGE_STORE = Uri.parse(CONTENT + AUTHORITY +"/"+ ImageStoreTable.getTable());
    public static final Uri CONTENT_URI_STREAM_CARD_STORE = Uri.parse(CONTENT + AUTHORITY +"/"+ StreamCardTable.getTable());
    public static final Uri CONTENT_URI_STREAM_STORE = Uri.parse(CONTENT + AUTHORITY +"/"+ StreamTable.getTable());
    public static final Uri CONTENT_URI_MY_STREAMS = Uri.parse(CONTENT + AUTHORITY + "/" + MyStreamTable.getTable());
    public static final Uri CONTENT_URI_CAMPAINS = Uri.parse(CONTENT + AUTHORITY + "/" + CampaignsTable.getTable());
    public static final Uri CONTENT_URI_MARKET_STREAM_SECTION = Uri.parse(CONTENT + AUTHORITY + "/" + MarketStreamSectionTable.getTable());
    public static final Uri CONTENT_URI_MARKET_DATA_SET = Uri.parse(CONTENT + AUTHORITY + "/" + MarketDataSetTable.getTable());
    public static final Uri CONTENT_URI_DFP_DATA_SET = Uri.parse(CONTENT + AUTHORITY + "/" + DFPDataSetTable.getTable());
    public static final Uri CONTENT_URI_VIDEO_DATA_SET = Uri.parse(CONTENT + AUTHORITY + "/" + VideoTable.getTable());
    public static final Uri CONTENT_URI_NOTIFICATION_LIST = Uri.parse(CONTENT + AUTHORITY + "/" + NotificationListTable.getTable());
    public static final Uri CONTENT_URI_PROMO_DATA_SET = Uri.parse(CONTENT + AUTHORITY + "/" + PromoDataSetTable.getTable());

    /**
     * Match codes run consecutively from 0 to 16, each one derived from the previous. They only
     * need to be distinct from each other and from UriMatcher.NO_MATCH, which is -1, so a new
     * table can be added by chaining one more code after the last.
     */
    public static final int CONFIGURATION_ID = 0;
    public static final int FULL_STREAM_TREE_ID = CONFIGURATION_ID +1 ;
    public static final int MARKETS_STOCK_ID = FULL_STREAM_TREE_ID +1;
    public static final int MARKETS_STOCK_COMPETITORS_ID =MARKETS_STOCK_ID +1;
    public static final int MARKETS_STOCK_EXECUTIVES_ID = MARKETS_STOCK_COMPETITORS_ID +1;
    public static final int MARKETS_STOCK_CHART_ID = MARKETS_STOCK_EXECUTIVES_ID +1;
    public static final int IMAGE_STORE_ID = MARKETS_STOCK_CHART_ID + 1;
    public static final int STREAM_CARD_STORE_ID = IMAGE_STORE_ID + 1;
    public static final int STREAM_STORE_ID = STREAM_CARD_STORE_ID + 1;
    public static final int MY_STREAMS_ID = STREAM_STORE_ID + 1;
    public static final int CAMPAINS_ID = MY_STREAMS_ID + 1;
    public static final int MARKET_STREAM_SECTION_ID = CAMPAINS_ID + 1;
    public static final int MARKET_DATA_SET_ID = MARKET_STREAM_SECTION_ID + 1;
    public static final int DFP_DATA_SET_ID = MARKET_DATA_SET_ID + 1;
    public static final int VIDEO_DATA_SET_ID = DFP_DATA_SET_ID + 1;
    public static final int NOTIFICATION_LIST_ID = VIDEO_DATA_SET_ID + 1;
    public static final int PROMOTION_ID = NOTIFICATION_LIST_ID + 1;

    private static final String TAG = CNNMoneyStreamContentProvider.class.getSimpleName();
    /**
     * Shared by all instances and filled once when the class loads, before any operation can call
     * match on it.
     */
    private static final UriMatcher smURIMATCHER;
    static {
        // The root node reports NO_MATCH, so a URI that fits no rule below returns -1 and falls
        // into the default branch of each switch.
        smURIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        smURIMATCHER.addURI(AUTHORITY, ConfigTable.getTable(), CONFIGURATION_ID);
        smURIMATCHER.addURI(AUTHORITY, FullStreamTreeTable.getTable(), FULL_STREAM_TREE_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketsStockTable.getTable(), MARKETS_STOCK_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketsStocksCompetitorsTable.getTable(), MARKETS_STOCK_COMPETITORS_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketsStocksExecutiveTable.getTable(), MARKETS_STOCK_EXECUTIVES_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketsStocksChartTable.getTable(), MARKETS_STOCK_CHART_ID);
        smURIMATCHER.addURI(AUTHORITY, ImageStoreTable.getTable(), IMAGE_STORE_ID);
        smURIMATCHER.addURI(AUTHORITY, StreamCardTable.getTable(), STREAM_CARD_STORE_ID);
        smURIMATCHER.addURI(AUTHORITY, StreamTable.getTable(), STREAM_STORE_ID);
        smURIMATCHER.addURI(AUTHORITY, MyStreamTable.getTable(), MY_STREAMS_ID);
        smURIMATCHER.addURI(AUTHORITY, CampaignsTable.getTable(), CAMPAINS_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketStreamSectionTable.getTable(), MARKET_STREAM_SECTION_ID);
        smURIMATCHER.addURI(AUTHORITY, MarketDataSetTable.getTable(), MARKET_DATA_SET_ID);
        smURIMATCHER.addURI(AUTHORITY, DFPDataSetTable.getTable(), DFP_DATA_SET_ID);
        smURIMATCHER.addURI(AUTHORITY, VideoTable.getTable(), VIDEO_DATA_SET_ID);
        smURIMATCHER.addURI(AUTHORITY, NotificationListTable.getTable(), NOTIFICATION_LIST_ID);
        smURIMATCHER.addURI(AUTHORITY, PromoDataSetTable.getTable(), PROMOTION_ID);

    }

    /**
     * Set in onCreate and used by every data operation to reach the database, so none of them may
     * run before onCreate.
     */
    private CNNMoneyStreamSQLHelper dbHelper;

    @Override
    public boolean onCreate() {

        // Only the helper object is built here; each operation asks it for a readable or writable
        // database when it runs.
        dbHelper = new CNNMoneyStreamSQLHelper(getContext());

        return false;
    }

    /**
     * Passes ContentResolver.call requests unchanged to the base ContentProvider implementation,
     * so the method, argument and extras are handled there.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        Bundle bundle = new Bundle();
        bundle.putString("test"," test_value");

        return super.call(method, arg, extras);
    }


    /**
     * Resolves the table from the URI, inserts one row and returns a Uri made of the table name
     * and the row id. Most tables use plain insert, while a few use an explicit conflict strategy,
     * so how a duplicate key behaves depends on which table the URI names.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // The code is computed before the switch, so an unregistered URI is detected only when the
        // switch reaches its default branch.
        int uriType = smURIMATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // Stays 0 if a SQLException is caught below, so a failed insert returns a Uri ending in
        // /0.
        long id = 0;
        // Starts empty and is always replaced before use, because the default branch throws
        // instead of falling through to the return.
        String SqlTable = "";

        try {
            switch (uriType)
            {
                // SQLiteDatabase.insert catches SQL errors itself and returns -1, so for the
                // tables using it a failure shows up as an id of -1 rather than as an exception
                // reaching the catch block.
                case CONFIGURATION_ID:
                    SqlTable = ConfigTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case FULL_STREAM_TREE_ID:
                    SqlTable = FullStreamTreeTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case MARKETS_STOCK_ID:
                    SqlTable = MarketsStockTable.getTable();
                    // With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint
                    // makes SQLite delete the existing row and insert the new one, so re-inserting
                    // the same key refreshes the row rather than failing.
                    id = sqlDB.insertWithOnConflict(SqlTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case MARKETS_STOCK_COMPETITORS_ID:
                    SqlTable = MarketsStocksCompetitorsTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case MARKETS_STOCK_EXECUTIVES_ID:
                    SqlTable = MarketsStocksExecutiveTable.getTable();
                    // Uses the same replace strategy as the stock table, so a repeated key
                    // overwrites the earlier row.
                    id = sqlDB.insertWithOnConflict(SqlTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case MARKETS_STOCK_CHART_ID:
                    SqlTable = MarketsStocksChartTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case IMAGE_STORE_ID:
                    SqlTable = ImageStoreTable.getTable();
                    // With CONFLICT_ABORT, a constraint violation throws
                    // SQLiteConstraintException, a SQLException. The catch block below takes it
                    // and leaves id at 0, so a duplicate here returns tableName/0.
                    id = sqlDB.insertWithOnConflict(SqlTable, null, values, SQLiteDatabase.CONFLICT_ABORT);
                    break;
                case STREAM_CARD_STORE_ID:
                    SqlTable = StreamCardTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case STREAM_STORE_ID:
                    SqlTable = StreamTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case MY_STREAMS_ID:
                    SqlTable = MyStreamTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case CAMPAINS_ID:
                    SqlTable = CampaignsTable.getTable();
                    // Same abort behaviour as the image store, so a duplicate key here also ends
                    // with an id of 0.
                    id = sqlDB.insertWithOnConflict(SqlTable, null, values, SQLiteDatabase.CONFLICT_ABORT);
                    break;
                case MARKET_STREAM_SECTION_ID:
                    SqlTable = MarketStreamSectionTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case MARKET_DATA_SET_ID:
                    SqlTable = MarketDataSetTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case DFP_DATA_SET_ID:
                    SqlTable = DFPDataSetTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case VIDEO_DATA_SET_ID :
                    SqlTable = VideoTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case NOTIFICATION_LIST_ID:
                    SqlTable = NotificationListTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                case PROMOTION_ID:
                    SqlTable = PromoDataSetTable.getTable();
                    id = sqlDB.insert(SqlTable, null, values);
                    break;
                default:
                    // IllegalArgumentException is not a SQLException, so the catch block does not
                    // take it and the caller receives it.
                    throw new IllegalArgumentException("Uknown URI:" + uri);
            }
        } catch (SQLException e) {

            // The error is only printed, and the method goes on to return a Uri built from
            // whatever id was set before the failure.
            e.printStackTrace();

        }

        // The result is the table name, a slash and the row id, with no scheme or authority; for
        // example, a row id of 42 gives tableName/42.
        return Uri.parse(SqlTable + "/" + id);
    }

    /**
     * Builds a query against the single table chosen by the URI and passes projection, selection,
     * selection arguments and sort order straight through to SQLite. Returns null if SQLite throws
     * a SQLException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder exists only to carry the table name chosen below into the query call; no
        // projection map or extra WHERE clause is added to it.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = smURIMATCHER.match(uri);

        // Unlike insert, update and delete, this switch is not inside a try block, and neither is
        // the database open. An unknown URI therefore throws before any database is opened.
        switch (uriType)
        {
            case CONFIGURATION_ID:
                queryBuilder.setTables(ConfigTable.getTable());
                break;
            case FULL_STREAM_TREE_ID:
                queryBuilder.setTables(FullStreamTreeTable.getTable());
                break;
            case MARKETS_STOCK_ID:
                    queryBuilder.setTables(MarketsStockTable.getTable());
                break;
            case MARKETS_STOCK_COMPETITORS_ID:
                    queryBuilder.setTables(MarketsStocksCompetitorsTable.getTable());
                break;
            case MARKETS_STOCK_EXECUTIVES_ID:
                    queryBuilder.setTables(MarketsStocksExecutiveTable.getTable());
                break;
            case MARKETS_STOCK_CHART_ID:
                    queryBuilder.setTables(MarketsStocksChartTable.getTable());
                break;
            case IMAGE_STORE_ID:
                queryBuilder.setTables(ImageStoreTable.getTable());
                break;
            case STREAM_CARD_STORE_ID:
                queryBuilder.setTables(StreamCardTable.getTable());
                break;
            case STREAM_STORE_ID:
                queryBuilder.setTables(StreamTable.getTable());
                break;
            case MY_STREAMS_ID:
                queryBuilder.setTables(MyStreamTable.getTable());
                break;
            case CAMPAINS_ID:
                queryBuilder.setTables(CampaignsTable.getTable());
                break;
            case MARKET_STREAM_SECTION_ID:
                queryBuilder.setTables(MarketStreamSectionTable.getTable());
                break;
            case MARKET_DATA_SET_ID:
                queryBuilder.setTables(MarketDataSetTable.getTable());
                break;
            case DFP_DATA_SET_ID:
                queryBuilder.setTables(DFPDataSetTable.getTable());
                break;
            case VIDEO_DATA_SET_ID :
                queryBuilder.setTables(VideoTable.getTable());
                break;
            case NOTIFICATION_LIST_ID:
                queryBuilder.setTables(NotificationListTable.getTable());
                break;
            case PROMOTION_ID:
                queryBuilder.setTables(PromoDataSetTable.getTable());
                break;
            default:
                throw new IllegalArgumentException("Uknown URI:" + uri);

        }

        // A readable database is enough here because this method only reads.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {

            // groupBy and having are passed as null, so callers cannot group results through this
            // provider. A null projection returns all columns, and a null selection returns all
            // rows.
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        } catch (SQLException e) {
            // After this catch the cursor is still null, so callers must check for a null result
            // as well as an empty cursor.
            e.printStackTrace();
        }

        return cursor;
    }



    /**
     * Runs every operation inside one transaction on the writable database. Each
     * ContentProviderOperation calls back into this provider's insert, update or delete, and
     * results collects their outcomes in order.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction must start before any operation runs, so that all their writes are
        // committed or rolled back together.
        db.beginTransaction();

        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {

                // Passing results and the index lets a later operation back-reference the outcome
                // of an earlier one in the same batch, such as the Uri an earlier insert returned.
                // If apply throws, for example OperationApplicationException when an expected
                // count does not match, the loop stops and the transaction is never marked
                // successful.
                results[i] = operations.get(i).apply(this, results, i);

            }

            // Reached only if every operation returned normally. A SQLException that insert,
            // update or delete catches internally does not stop the loop, so that operation's
            // partial result is committed with the rest.
            db.setTransactionSuccessful();

            return results;

        } finally {
            // Runs whether the loop finished or threw. It commits if the transaction was marked
            // successful and rolls back otherwise, and the exception still propagates to the
            // caller.
            db.endTransaction();

        }
    }

    /**
     * The base ContentProvider implementation calls insert once per ContentValues entry and
     * returns how many entries it processed. No transaction is opened here, so each row is written
     * on its own.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        return super.bulkInsert(uri, values);
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    /**
     * Updates the rows matching selection in the table chosen by the URI and returns how many rows
     * changed. It returns -1 if SQLite throws, so callers can tell a failure apart from a match
     * count of 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = smURIMATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowAffected = 0;

        try {
            switch (uriType)
            {
                case CONFIGURATION_ID:
                    // A null selection has no WHERE clause, so every row of the table receives the
                    // new values.
                    rowAffected = sqlDB.update(ConfigTable.getTable(), values, selection, selectionArgs);
                    break;
                case FULL_STREAM_TREE_ID:
                    rowAffected = sqlDB.update(FullStreamTreeTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKETS_STOCK_ID:
                    rowAffected = sqlDB.update(MarketsStockTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKETS_STOCK_COMPETITORS_ID:
                    rowAffected = sqlDB.update(MarketsStocksCompetitorsTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKETS_STOCK_EXECUTIVES_ID:
                    rowAffected = sqlDB.update(MarketsStocksExecutiveTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKETS_STOCK_CHART_ID:
                    rowAffected = sqlDB.update(MarketsStocksChartTable.getTable(), values, selection, selectionArgs);
                    break;
                case IMAGE_STORE_ID:
                    rowAffected = sqlDB.update(ImageStoreTable.getTable(), values, selection, selectionArgs);
                    break;
                case STREAM_CARD_STORE_ID:
                    rowAffected = sqlDB.update(StreamCardTable.getTable(), values, selection, selectionArgs);
                    break;
                case STREAM_STORE_ID:
                    rowAffected = sqlDB.update(StreamTable.getTable(), values, selection, selectionArgs);
                    break;
                case MY_STREAMS_ID:
                    rowAffected = sqlDB.update(MyStreamTable.getTable(), values, selection, selectionArgs);
                    break;
                case CAMPAINS_ID:
                    rowAffected = sqlDB.update(CampaignsTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKET_STREAM_SECTION_ID:
                    rowAffected = sqlDB.update(MarketStreamSectionTable.getTable(), values, selection, selectionArgs);
                    break;
                case MARKET_DATA_SET_ID:
                    rowAffected = sqlDB.update(MarketDataSetTable.getTable(), values, selection, selectionArgs);
                    break;
                case DFP_DATA_SET_ID:
                    rowAffected = sqlDB.update(DFPDataSetTable.getTable(), values, selection, selectionArgs);
                    break;
                case VIDEO_DATA_SET_ID:
                    rowAffected = sqlDB.update(VideoTable.getTable(), values, selection, selectionArgs);
                    break;
                case NOTIFICATION_LIST_ID:
                    rowAffected = sqlDB.update(NotificationListTable.getTable(), values, selection, selectionArgs);
                    break;
                case PROMOTION_ID:
                    rowAffected = sqlDB.update(PromoDataSetTable.getTable(), values, selection, selectionArgs);
                    break;
                default:
                    // Thrown from inside the try block, but as an IllegalArgumentException it is
                    // not caught below and reaches the caller.
                    throw new IllegalArgumentException("Uknown URI:" + uri);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // The -1 marks a SQL failure, separate from the 0 returned when the statement ran but
            // matched no rows.
            rowAffected = -1;
        }

        return rowAffected;
    }

    /**
     * Deletes the rows matching selection from the table chosen by the URI and returns the number
     * deleted, 0 when nothing matched, or -1 when SQLite throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = smURIMATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        try
        {
            switch (uriType)
            {
                case CONFIGURATION_ID:
                    // Passing a null selection to SQLiteDatabase.delete removes every row in the
                    // table and returns the count removed, so this call can clear a whole table.
                    rowsDeleted = sqlDB.delete(ConfigTable.getTable(), selection, selectionArgs);
                    break;
                case FULL_STREAM_TREE_ID:
                    rowsDeleted = sqlDB.delete(FullStreamTreeTable.getTable(), selection, selectionArgs);
                    break;
                case MARKETS_STOCK_ID:
                    rowsDeleted = sqlDB.delete(MarketsStockTable.getTable(), selection, selectionArgs);
                    break;
                case MARKETS_STOCK_COMPETITORS_ID:
                    rowsDeleted = sqlDB.delete(MarketsStocksCompetitorsTable.getTable(), selection, selectionArgs);
                    break;
                case MARKETS_STOCK_EXECUTIVES_ID:
                    rowsDeleted = sqlDB.delete(MarketsStocksExecutiveTable.getTable(), selection, selectionArgs);
                    break;
                case MARKETS_STOCK_CHART_ID:
                    rowsDeleted = sqlDB.delete(MarketsStocksChartTable.getTable(), selection, selectionArgs);
                    break;
                case IMAGE_STORE_ID:
                    rowsDeleted = sqlDB.delete(ImageStoreTable.getTable(), selection, selectionArgs);
                    break;
                case STREAM_CARD_STORE_ID:
                    rowsDeleted = sqlDB.delete(StreamCardTable.getTable(), selection, selectionArgs);
                    break;
                case STREAM_STORE_ID:
                    rowsDeleted = sqlDB.delete(StreamTable.getTable(), selection, selectionArgs);
                    break;
                case MY_STREAMS_ID:
                    rowsDeleted = sqlDB.delete(MyStreamTable.getTable(), selection, selectionArgs);
                    break;
                case CAMPAINS_ID:
                    rowsDeleted = sqlDB.delete(CampaignsTable.getTable(), selection, selectionArgs);
                    break;
                case MARKET_STREAM_SECTION_ID:
                    rowsDeleted = sqlDB.delete(MarketStreamSectionTable.getTable(), selection, selectionArgs);
                    break;
                case MARKET_DATA_SET_ID:
                    rowsDeleted = sqlDB.delete(MarketDataSetTable.getTable(), selection, selectionArgs);
                    break;
                case DFP_DATA_SET_ID:
                    rowsDeleted = sqlDB.delete(DFPDataSetTable.getTable(), selection, selectionArgs);
                    break;
                case VIDEO_DATA_SET_ID:
                    rowsDeleted = sqlDB.delete(VideoTable.getTable(), selection, selectionArgs);
                    break;
                case NOTIFICATION_LIST_ID:
                    rowsDeleted = sqlDB.delete(NotificationListTable.getTable(), selection, selectionArgs);
                    break;
                case PROMOTION_ID:
                    rowsDeleted = sqlDB.delete(PromoDataSetTable.getTable(), selection, selectionArgs);
                    break;
                default:
                    // An unregistered URI escapes the catch below because IllegalArgumentException
                    // is not a SQLException.
                    throw new IllegalArgumentException("Uknown URI:" + uri);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Returning -1 lets callers tell a failed delete apart from one that matched no rows.
            rowsDeleted = -1;
        }

        return rowsDeleted;
    }

}
