/*
 * Loads market quote rows from a Bundle-described content-resolver query into an array of
 * MarketDataSetObj, one element per row. As each row is read, it may trigger a live quote refresh
 * for that row's ticker. Columns are read by the names MarketDataSetTable supplies, and the
 * in-session and more-details flags are stored in the table as integers. call returns null when
 * the query gives no cursor or no rows.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.concurrent.Callable;

public class MarketDataSetCallable implements Callable<MarketDataSetObj[]> {

    private static final String TAG = MarketDataSetCallable.class.getSimpleName();

    private Context mContext;
    private Bundle bundle;
    private String ticker;

    public MarketDataSetCallable(Context cntx, Bundle b, String ticker){
        mContext = cntx;
        bundle = b;
        this.ticker = ticker;
    }

    @Override
    public MarketDataSetObj[] call() throws Exception {
        MarketDataSetObj[] ret = null;
        Cursor cursor = mContext.getContentResolver().query((Uri) bundle.getParcelable("observerUri"),
                bundle.getStringArray("projection"),
                bundle.getString("where"),
                bundle.getStringArray("args"),
                bundle.getString("order_by"));


        if(cursor != null && cursor.getCount() > 0) {
            // The array is sized from getCount, and each dataset is stored at
            // cursor.getPosition(). A three-row result fills indexes 0, 1 and 2 in query order.
            ret = new MarketDataSetObj[cursor.getCount()];
            // The inner while moves through every row on the first outer pass. On later passes
            // moveToNext returns false at the end, so no row is read twice.
            for (int i = 0; i < cursor.getCount(); i++) {
                while(cursor.moveToNext()) {
                    MarketDataSetObj dataset = new MarketDataSetObj();
                    dataset.setMarketTickerSymbol(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnTickerSymbol())));
                    dataset.setMarketLabel(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnLabel())));
                    dataset.setMarketChangeValue(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeValue())));
                    dataset.setMarketValue(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnValue())));
                    dataset.setMarketChangeDirection(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeDirection())));
                    dataset.setMarketChangePercent(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangePercent())));
                    dataset.setMarketChangeFormatted(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnChangeFormatted())));
                    dataset.setMarketLastTradeTime(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnLastTradeTime())));
                    dataset.setMarketSubtitle(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnSubtitle())));
                    dataset.setMarketSectionId(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnStreamUid())));
                    dataset.setMarketSectionName(cursor.getString(cursor.getColumnIndex(MarketDataSetTable.getColumnStreamName())));
                    // Any positive integer counts as true, and 0 or a negative value gives false.
                    if(cursor.getInt(cursor.getColumnIndex(MarketDataSetTable.getColumnInSession())) > 0){
                        dataset.setMarketIsInSession(true);
                    }else{
                        dataset.setMarketIsInSession(false);
                    }
                    // The more-details flag follows the same rule: a positive value means true.
                    if(cursor.getInt(cursor.getColumnIndex(MarketDataSetTable.getColumnDetail())) > 0){
                        dataset.setMarketHasMoreDetails(true);
                    }else{
                        dataset.setMarketHasMoreDetails(false);
                    }
                    ret[cursor.getPosition()] = dataset;

                    // refresh the quote when the market section is stale
                    if(CNNMoneyRefreshFactory.doesMarketSectionRequiresUpdate(mContext)) {
                        CNNMoneyStreamImmediateService.refreshStockDataMultiQuote(mContext, dataset.getMarketTickerSymbol());
                    }
                }
            }
        }

        // The isClosed check keeps close from being called on a cursor that is already closed.
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }


        return ret;
    }
}
