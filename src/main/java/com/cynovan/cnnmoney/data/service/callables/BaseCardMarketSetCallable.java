/*
 * Walks the market datasets attached to a card and reads each one's ticker symbol, then returns
 * the card it was built with.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;

import java.util.concurrent.Callable;

public class BaseCardMarketSetCallable implements Callable<BaseCard> {

    private Context cntx;
    private BaseCard card;

    public BaseCardMarketSetCallable(Context cntx, BaseCard card){
        this.cntx = cntx;
        this.card = card;
    }

    @Override
    public BaseCard call() throws Exception {
        MarketDataSetObj[] marketDataSets = card.getMarketDataSet();
        if(marketDataSets != null && marketDataSets.length > 0) {
            for (int i=0; i < marketDataSets.length; i++) {
                    MarketDataSetObj dataset = marketDataSets[i];
                    dataset.getMarketTickerSymbol();
            }
        }
        // The card given to the constructor is returned in every case, including when its dataset
        // array is null or empty.
        return card;
    }
}
