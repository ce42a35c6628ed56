package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.json.markets.MarketMultiQuoteJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runnable to save individual stock data into the cnn streams db
 * THIS class must be executed in a background thread or looper. like an Executor or HandlerThread
 */
public class MarketDetailsMultiQuoteRunnable implements Runnable{

    //ref to parent ticker
    private String ticker;
    //ref to parent app context
    private Context mContext;

    /**
     * Creates a {@link MarketDetailsMultiQuoteRunnable}
     * @param cntx
     * @param t
     */
    public MarketDetailsMultiQuoteRunnable(Context cntx,  String t){
        // A null ticker makes run() a no-op.
        ticker = t;
        mContext = cntx;
    }

    /**
     * Performs network and database work, so it must not run on the main thread. Nothing is
     * written unless the response parses as valid.
     */
    @Override
    public void run() {
        if(ticker != null){
            String url="https://quotes.example/services/mobile/quote-multiformat.asp?outputFormat=json&symb=";
            // The symbol is appended as-is to the end of the query string.
            JSONObject json = CNNMoneyHttpUtils.fetchJSON(url.concat(ticker));
            if(json != null){
                //attempt to read the JSON object
                MarketMultiQuoteJSON data = new MarketMultiQuoteJSON(json);
                if(data.isValid()){
                    //save the parsed data to DB
                    cacheToDB(data);
                }
            }
        }
    }

    /**
     * Method to save market data to the DB block
     */
    private void cacheToDB(MarketMultiQuoteJSON data){

        // One timestamp is shared by every row in this batch, so rows from the same fetch can be
        // grouped by it.
        Long lastLoad = CNNMoneyDateTimeUtils.getCurrentTimeForTMZInMillis();
        ContentResolver mContentResolver = mContext.getContentResolver();
        // The generation times come from the response key and are copied onto every quote row.
        String lastGenerated = data.getKey().getGeneratedTime();
        String lastGeneratedUTC = data.getKey().getGeneratedTimeUtc();

        MarketMultiQuoteJSON.Quote[] quotes = data.getQuotes();

        // A null or empty quote array skips the database entirely.
        if(quotes != null && quotes.length > 0) {

            //create a new command list
            ArrayList<ContentProviderOperation> dbCommandList  = new ArrayList<>();

            //process all stocks in block
            for (int i = 0; i < quotes.length; i++) {
                MarketMultiQuoteJSON.Quote _q = quotes[i];
                // Invalid quotes are skipped. If none are valid, an empty batch is still applied
                // and observers are still notified.
                if (_q.isValid()) {
                    //for each object create an insert statement
                    ContentValues _v = new ContentValues();
                    _v.put(MarketsStockTable.getColumnTimeStamp(), lastLoad);
                    _v.put(MarketsStockTable.getColumnGenTime(), lastGenerated);
                    _v.put(MarketsStockTable.getColumnGenTimeUtc(), lastGeneratedUTC);
                    _v.put(MarketsStockTable.getColumnTicker(), _q.getSymbol());
                    _v.put(MarketsStockTable.getColumnExchange(), _q.getExchange());
                    _v.put(MarketsStockTable.getColumnCompanyName(), _q.getCompany_name());
                    _v.put(MarketsStockTable.getColumnLastTradeTime(), _q.getTrdtim_1());
                    _v.put(MarketsStockTable.getColumnValue(), _q.getTrdprc_1());
                    _v.put(MarketsStockTable.getColumnChange(), _q.getChange());
                    _v.put(MarketsStockTable.getColumnChangePct(), _q.getPercent_change());
                    _v.put(MarketsStockTable.getColumn52weekhigh(), _q.getHigh52wk());
                    _v.put(MarketsStockTable.getColumn52weeklow(), _q.getLow52wk());
                    _v.put(MarketsStockTable.getColumnVolume(), _q.getActvol_1());
                    _v.put(MarketsStockTable.getColumnYtdChangePct(), _q.getYtdChangePct());
                    _v.put(MarketsStockTable.getColumnYearAgoPrice(), _q.getYtdPrice());

                    dbCommandList.add(ContentProviderOperation
                            .newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK).withValues(_v).build());
                }
            }

            //save individual stock data into the DB in a big BATCH
            try {
                // The authority string must match the provider's authority. Rows are only inserted
                // here; clearing earlier rows for the same ticker is left to the provider or the
                // table.
                mContentResolver.applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
                mContentResolver.notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK, null, true );
            } catch (RemoteException e) {
                // Failures are printed and swallowed, and no change notification is sent.
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

}
