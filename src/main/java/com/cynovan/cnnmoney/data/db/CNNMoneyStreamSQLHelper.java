/*
 * Opens the app's SQLite database "cnnmoney.db" through Android's SQLiteOpenHelper and passes all
 * schema work to a series of static table classes. Android calls onCreate when the file does not
 * exist yet, and onUpgrade when the stored schema version is below VERSION. Either call happens on
 * the first getReadableDatabase or getWritableDatabase call. Every table class receives the same
 * SQLiteDatabase and runs its own DDL, so this class holds no schema of its own.
 */
package com.cynovan.cnnmoney.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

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

public class CNNMoneyStreamSQLHelper extends SQLiteOpenHelper {

    /**
     * Schema version stored in the database file. Raising it, for example from 116 to 117, makes
     * the next open call onUpgrade with both numbers, and any change to a table's DB_CREATE needs
     * such a raise to reach existing installs. Lowering it makes SQLiteOpenHelper's default
     * onDowngrade throw, because it is not overridden here.
     */
    private static final int      VERSION            = 116;
    public static final  String   TAG                = CNNMoneyStreamSQLHelper.class.getSimpleName();
    public static final  String   DB_NAME            = "cnnmoney.db";
    /**
     * Kept only to pass to MyStreamTable.onUpgrade, the one table hook here that takes a Context.
     */
    private              Context  mContext;

    public CNNMoneyStreamSQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
        Log.d(TAG, "db path and name: " + DB_NAME);
    }

    /**
     * Builds every table on a fresh database. A new table class needs a call here and in
     * onUpgrade, or fresh and upgraded installs end up with different schemas.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigTable.onCreate(db);
        FullStreamTreeTable.onCreate(db);
        MarketsStockTable.onCreate(db);
        MarketsStocksExecutiveTable.onCreate(db);
        MarketsStocksCompetitorsTable.onCreate(db);
        MarketsStocksChartTable.onCreate(db);
        ImageStoreTable.onCreate(db);
        StreamCardTable.onCreate(db);
        StreamTable.onCreate(db);
        MyStreamTable.onCreate(db);
        CampaignsTable.onCreate(db);
        MarketStreamSectionTable.onCreate(db);
        MarketDataSetTable.onCreate(db);
        DFPDataSetTable.onCreate(db);
        VideoTable.onCreate(db);
        NotificationListTable.onCreate(db);
        PromoDataSetTable.onCreate(db);
    }

    /**
     * CampaignsTable, ConfigTable, DFPDataSetTable, FullStreamTreeTable, ImageStoreTable,
     * MarketDataSetTable and MarketStreamSectionTable handle this call with DROP TABLE IF EXISTS
     * and then their onCreate. Their rows are thrown away rather than migrated, and IF EXISTS lets
     * the drop run even when the table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ConfigTable.onUpgrade(db, oldVersion, newVersion);
        FullStreamTreeTable.onUpgrade(db, oldVersion, newVersion);
        MarketsStockTable.onUpgrade(db, oldVersion, newVersion);
        MarketsStocksCompetitorsTable.onUpgrade(db, oldVersion, newVersion);
        MarketsStocksExecutiveTable.onUpgrade(db, oldVersion, newVersion);
        MarketsStocksChartTable.onUpgrade(db, oldVersion, newVersion);
        ImageStoreTable.onUpgrade(db, oldVersion, newVersion);
        StreamCardTable.onUpgrade(db, oldVersion, newVersion);
        StreamTable.onUpgrade(db, oldVersion, newVersion);
        MyStreamTable.onUpgrade(db, oldVersion, newVersion, mContext);
        CampaignsTable.onUpgrade(db, oldVersion, newVersion);
        MarketStreamSectionTable.onUpgrade(db, oldVersion, newVersion);
        MarketDataSetTable.onUpgrade(db, oldVersion, newVersion);
        DFPDataSetTable.onUpgrade(db, oldVersion, newVersion);
        VideoTable.onUpgrade(db, oldVersion, newVersion);
        NotificationListTable.onUpgrade(db, oldVersion, newVersion);
        PromoDataSetTable.onUpgrade(db, oldVersion, newVersion);
    }
}
