package com.cynovan.cnnmoney.data.service.callables;

import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * This Callable object will be doing fetching for the chart JSON data.
 */
public class  ChartDataCallable implements Callable<ChartJSON> {

    private String[] tickers;
    private String url;

    public ChartDataCallable(String[] tickers, String url){
        this.tickers = tickers;
        this.url = url;
    }

    @Override
    public ChartJSON call() throws Exception {
        // Stays null when the fetch yields no JSON, so callers must check for null before use.
        ChartJSON ret = null;
        JSONObject jobj = CNNMoneyHttpUtils.fetchJSON(url);
        if(jobj != null){
            ret = new ChartJSON(jobj, tickers);
            // Only valid parsed data reaches the cache hook, but the result is returned whether or
            // not it is valid.
            if(ret.isValid()){
                cacheData(ret);
            }
        }

        return ret;
    }


    /**
     * Hook for caching valid chart data; currently does nothing.
     * @param data
     */
    private void cacheData(ChartJSON data){
    }

}
