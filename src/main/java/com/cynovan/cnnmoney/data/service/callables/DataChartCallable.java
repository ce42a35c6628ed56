/*
 * Builds a charting web-API URL for one ticker and time span, then hands the fetch and parse to
 * CNNMoneyStreamImmediateService.getChartDataforTickers and returns its ChartJSON as is. The span
 * picks the query parameters, and the caller supplies the intraday sampling interval.
 */
package com.cynovan.cnnmoney.data.service.callables;

import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;

import java.util.concurrent.Callable;

/**
 * This Callable object will be doing fetching for the chart JSON data.
 */
public class DataChartCallable implements Callable<ChartJSON> {

    private static final String TAG = DataChartCallable.class.getSimpleName();

    private String timeSpan;
    private String mTicker;
    private int dailyInterval;

    public DataChartCallable(String timespan, String ticker, int dailyInterval){
        // A null span falls back to "day", so the frame-type lookup in call never gets null.
        this.timeSpan = timespan != null ? timespan : "day";
        this.mTicker = ticker;
        this.dailyInterval = dailyInterval;
    }

    /**
     * This call() fetches data for the right URL
     * @return
     * @throws Exception
     */
    @Override
    public ChartJSON call() throws Exception {
        StringBuilder url = new StringBuilder("https://markets.money.cynovan.com/Marketsdata/webapi/Charting?")
            .append("symbol[]=").append(mTicker).append("&");

        // default is written first, but Java still matches the named cases, so any other frame
        // type gets the interval form. For ticker X, "week" gives
        // ...Charting?symbol[]=X&Period=2&NumDays=7, and the default with interval 3 gives
        // ...symbol[]=X&interval=3&Period=1&NumDays=1.
        switch(CNNMoneyChart.FrameTimeType.getFrameTimeType(timeSpan)){
            default:
                url.append("interval=");
                url.append(dailyInterval);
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

        return CNNMoneyStreamImmediateService.getChartDataforTickers(new String[]{mTicker}, url.toString());

    }
}
