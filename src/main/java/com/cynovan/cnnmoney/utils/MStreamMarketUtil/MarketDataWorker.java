/*
 * Loads stored market data for one ticker through a LoaderManager cursor loader and hands it to an
 * OnMarketDataAvailable caller. When online, it also asks a service to refresh that ticker from
 * the network. The constructor starts the work at once: prepAndLoadDataForCard starts or restarts
 * the loader, then calls fetchData. The result returns through onLoadFinished to
 * deliverDataToCaller, which either requests a refresh on an empty result or builds a
 * MarketDataObject, delivers it and tears the loader down.
 */
package com.cynovan.cnnmoney.utils.MStreamMarketUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.data.service.StreamsCursorLoader;
import com.cynovan.cnnmoney.ui.interfaces.OnMarketDataAvailable;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

/**
 * Loads the market data for a ticker and delivers it to the caller
 */
public class MarketDataWorker implements LoaderManager.LoaderCallbacks<Cursor> {

    private final int LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(90008);
    private OnMarketDataAvailable caller;
    private FragmentActivity activity;
    // Very important object as it holds the initial argument
    private Bundle data;
    private String ticker;

    /**
     * args must hold a string array under the key "args" whose first element is the ticker, and
     * the same Bundle is passed on to the loader.
     */
    public MarketDataWorker(OnMarketDataAvailable comedFromCaller, Bundle args, FragmentActivity activity) {
        this.caller = comedFromCaller;
        // Very important object since it holds the initial or the new arguments;
        this.data = args;
        // Save ticker withing This class
        this.ticker =  args.getStringArray("args")[0];
        this.activity = activity;
        // Initiate Request For data
        prepAndLoadDataForCard();
    }

    public void onDetach(){
        // Only an existing loader is destroyed, so this has no effect after onFinishWithData has
        // already run.
        if(activity.getSupportLoaderManager().getLoader(LOADER_ID) != null){
            activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    private void deliverDataToCaller(Cursor aCursor) {

        // Check all situations
        if (aCursor == null || aCursor.getCount() <= 0){
            // With no stored rows yet, a network refresh is requested and the loader is left in
            // place.
            fetchData();
        } else if (aCursor != null && aCursor.getCount() > 0){

            MarketDataObject marketData = new MarketDataObject();
            // One object is reused for every row, so with several rows the values of the last row
            // read are the ones delivered.
            while (aCursor.moveToNext()) {

                marketData.setTicker(aCursor.getString(aCursor.getColumnIndex(MarketsStockTable.getColumnTicker())));
                marketData.setChangeValue(aCursor.getString(aCursor.getColumnIndex(MarketsStockTable.getColumnChange())));
                marketData.setValue(aCursor.getString(aCursor.getColumnIndex(MarketsStockTable.getColumnValue())));
                marketData.setChangePercent(aCursor.getString(aCursor.getColumnIndex(MarketsStockTable.getColumnChangePct())));
                marketData.setCompanyName(aCursor.getString(aCursor.getColumnIndex(MarketsStockTable.getColumnCompanyName())));
            }

            // Deliver to Card
            caller.OnMarketDataChanged(marketData);
            // Close the Loader
            onFinishWithData();
        }
    }

    private void prepAndLoadDataForCard() {

        if (this.activity != null) {
            // An existing loader is restarted so the new Bundle replaces the old arguments,
            // because initLoader would reuse the old loader and its data.
            if (activity.getSupportLoaderManager().getLoader(LOADER_ID) != null) {
                // This will be used for request with different arguments
                activity.getSupportLoaderManager().restartLoader(LOADER_ID, this.data, this);
            } else {
                // This will be used for a single loader instance or single Request;
                activity.getSupportLoaderManager().initLoader(LOADER_ID, this.data, this);
            }
        }
        // This runs after the loader is started, so both stored data and a network refresh are
        // requested.
        fetchData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = new StreamsCursorLoader(activity, bundle);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor aCursor) {
        // Results for other loader ids are ignored.
        if (cursorLoader.getId() == LOADER_ID) {
            deliverDataToCaller(aCursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == LOADER_ID) {

        }
    }

    private void onFinishWithData() {

        // The loader is reset before it is destroyed, so its data is dropped and a later
        // initLoader with the same id creates a new loader.
        if (activity.getSupportLoaderManager().getLoader(LOADER_ID) != null) {
            activity.getSupportLoaderManager().getLoader(LOADER_ID).reset();
            activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    private void fetchData() {

        // The activity's application must be a CNNMoneyStreamApplication, and while offline
        // nothing is requested.
        if(((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {

            if (this.ticker != null && !this.ticker.equalsIgnoreCase("")) {
                // Refresh Data
                CNNMoneyStreamImmediateService.refreshStockDataMultiQuote(activity, this.ticker);
            }
        }
    }
}
