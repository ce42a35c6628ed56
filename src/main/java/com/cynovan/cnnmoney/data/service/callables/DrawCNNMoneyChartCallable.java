/*
 * Fetches chart data for one ticker over a day, week, month or year and wraps the first symbol's
 * data in a CNNMoneyChart view for the given context. The daily sampling interval comes from the
 * integer resource chart_daily_interval, and the fetch goes through
 * CNNMoneyStreamImmediateService.getChartDataforTickers. call returns null when the fetch yields
 * nothing or the data is invalid.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.view.View;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;

import java.util.concurrent.Callable;

public class DrawCNNMoneyChartCallable implements Callable<View> {

    private static final String TAG = DrawCNNMoneyChartCallable.class.getSimpleName();

    private Context mContext;
    private String mTicker;
    private String timeSpan;

    public DrawCNNMoneyChartCallable(String timeSpan, String ticker, Context cntx){
        // The "day" default matters because getFrameTimeType switches on this string, and a switch
        // on a null String throws NullPointerException.
        this.timeSpan = timeSpan != null ? timeSpan : "day";
        this.mTicker = ticker;
        this.mContext = cntx;
    }

    @Override
    public View call() throws Exception {

        StringBuilder url = new StringBuilder("https://markets.money.cynovan.com/Marketsdata/webapi/Charting?")
                .append("symbol[]=").append(mTicker).append("&");

        // Any span other than week, month or year falls to default and asks for one day of data at
        // the resource interval, as in ...symbol[]=X&interval=<resource value>&Period=1&NumDays=1.
        switch(getFrameTimeType()){
            default:
                url.append("interval=");
                url.append(mContext.getResources().getInteger(R.integer.chart_daily_interval));
                url.append("&Period=1&NumDays=1");
                break;
            case WEEKLY:
                url.append("Period=2&NumDays=7");
                break;
            case MONTHLY:
                url.append("NumDays=28");
                break;
            case YEARLY:
                url.append("Period=4&NumDays=365");
                break;
        }

        ChartJSON data = CNNMoneyStreamImmediateService.getChartDataforTickers(new String[]{mTicker}, url.toString());
        View ret = null;
        if(data != null && data.isValid()){
            // Only the first symbol is used, which matches the single ticker in the request.
            ret = new CNNMoneyChart(mContext, getFrameTimeType(), data.getSymbols()[0]);
        }

        return ret;
    }

    private CNNMoneyChart.FrameTimeType getFrameTimeType(){
        CNNMoneyChart.FrameTimeType type = CNNMoneyChart.FrameTimeType.DAILY;
        // Matching is exact and case-sensitive, so "Week" or "weekly" stays DAILY.
        switch(timeSpan){
            case "week":
                type = CNNMoneyChart.FrameTimeType.WEEKLY;
                break;
            case "month":
                type = CNNMoneyChart.FrameTimeType.MONTHLY;
                break;
            case "year":
                type = CNNMoneyChart.FrameTimeType.YEARLY;
                break;
        }

        return type;
    }
}
