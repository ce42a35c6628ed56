/*
 * Builds market datasets from locally stored stock rows fetched by a Bundle-described query, and
 * fills in what the stock table lacks from the owning card and from text utilities. The ticker
 * also serves as the label and the company name becomes the subtitle. The card's uid and
 * market-section name mark each dataset as part of that card's section. Change direction is
 * derived from the change value and percent, and the formatted change from the percent and that
 * direction, so those two setters must run in that order. call returns null for a missing or empty
 * cursor.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.utils.CNNMoneyTextUtils;

import java.util.concurrent.Callable;

public class MarketDataSetFromStrocksCallable implements Callable<MarketDataSetObj[]> {

    private static final String TAG = MarketDataSetFromStrocksCallable.class.getSimpleName();

    private Context cntx;
    private Bundle bundle;
    private BaseCard card;

    public MarketDataSetFromStrocksCallable(Context cntx, Bundle bundle, BaseCard card){
        this.cntx = cntx;
        this.bundle = bundle;
        this.card = card;
    }

    @Override
    public MarketDataSetObj[] call() throws Exception {

        MarketDataSetObj[] ret = null;

        // here we need to fetch the Data from the Stocks local database content provider and fill it out.
        Cursor cursor = cntx.getContentResolver().query((Uri) bundle.getParcelable("observerUri"),
                bundle.getStringArray("projection"),
                bundle.getString("where"),
                bundle.getStringArray("args"),
                bundle.getString("order_by"));


        if(cursor != null && cursor.getCount() > 0) {
            // As in MarketDataSetCallable, the array is sized by getCount and indexed by cursor
            // position, so row order is kept.
            ret = new MarketDataSetObj[cursor.getCount()];
            // The inner while reads every row on the first outer pass. Later passes find the
            // cursor past the end and add nothing.
            for(int i=0; i < cursor.getCount(); i++){
                while(cursor.moveToNext()){
                    MarketDataSetObj dataset = new MarketDataSetObj();
                    dataset.setMarketTickerSymbol(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTicker())));
                    // The label repeats the ticker column, because the stock table read here
                    // supplies no separate label.
                    dataset.setMarketLabel(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTicker())));
                    dataset.setMarketValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnValue())));
                    dataset.setMarketChangeValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChange())));
                    dataset.setMarketChangePercent(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChangePct())));
                    dataset.setMarketLastTradeTime(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnLastTradeTime())));

                    dataset.setMarketSubtitle(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnCompanyName())));
                    // card must be non-null here, since its uid and section name are copied into
                    // each dataset.
                    dataset.setMarketSectionId(card.getUid());
                    dataset.setMarketSectionName(card.getMarketSectionName());
                    dataset.setMarketChangeDirection(CNNMoneyTextUtils.getPositiveNegativeMarketDirection(dataset.getMarketChangeValue(), dataset.getMarketChangePercent()));
                    dataset.setMarketChangeFormatted(CNNMoneyTextUtils.getFormattedTickerChange(dataset.getMarketChangePercent(), dataset.getMarketChangeDirection()));

                    // don't care if it is *in* session or not..
                    dataset.setMarketIsInSession(true);
                    // show the details all of the time.
                    dataset.setMarketHasMoreDetails(true);
                    // store the dataset at the cursor position.
                    ret[cursor.getPosition()] = dataset;

                }
            }
            // release the cursor resources.
            cursor.close();
        }
        // card is dereferenced on every call, including empty or null results, so a non-null card
        // is required even when no rows come back.
        Log.d(TAG, " ----- in data set callable: " + card.getTicker());
        return ret;
    }
}
