package com.cynovan.cnnmoney.utils.MStreamMarketUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

/**
 * Loader callbacks here create no loader and deliver nothing; only the teardown in
 * onFinishWithData does work.
 */
public class MarketDataRefreshWorker implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = MarketDataRefreshWorker.class.getSimpleName();

    // The Card who calls this Class
    private BaseCard card;
    // The target Activity that holds the Card above in order to keep the same Life cycle
    private FragmentActivity activity;
    // The id of the loader
    private int LOADER_ID;

    public MarketDataRefreshWorker(BaseCard callerCard, FragmentActivity activity) {

        // Save Activity
        this.activity = activity;
        // Save Card
        this.card = callerCard;

        // The Loader ID is very important as it is used to avoid Loader interferences
        LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(23120);
    }

    private void prepAndLoadMarketData() {
        Bundle args = new Bundle();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void onFinishWithData(){

        // The loader is reset before it is destroyed, and only when one exists under this id,
        // since getLoader returns null when no loader is registered.
        if(activity.getSupportLoaderManager().getLoader(LOADER_ID) != null){
            Log.d(TAG, " ---------     on detach() loader: " + activity.getSupportLoaderManager().getLoader(LOADER_ID));
            activity.getSupportLoaderManager().getLoader(LOADER_ID).reset();
            activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

}
