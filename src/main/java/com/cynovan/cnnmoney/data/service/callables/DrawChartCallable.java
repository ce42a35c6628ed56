/*
 * Fetches chart data for one ticker and turns its first price series into a Chart built from
 * plotted points plus the series minimum and maximum. The span string sets both the URL query
 * parameters and which one of four flags tells Chart the span it draws. call returns null when the
 * fetch returns nothing or the data is invalid.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.utils.CNNMoneyChartUtil.Chart;

import java.util.concurrent.Callable;

public class DrawChartCallable implements Callable<Chart> {

    private static final String TAG = DrawChartCallable.class.getName();

    private Context mContext;
    private String mTicker;
    private String timeSpan;

    public DrawChartCallable(String nTimeSpan, String ticker, Context context){
        this.timeSpan = nTimeSpan;
        this.mTicker = ticker;
        this.mContext = context;
    }

    @Override
    public Chart call() throws Exception {
        boolean isDay = false;
        boolean isWeek = false;
        boolean isMonth = false;
        boolean isYear = false;

        // default value for the timespan is the daily timespan
        if(timeSpan == null) {
            // The default is written back into the field, so it stays in place for any later call
            // on this instance.
            timeSpan = "day";
        }

        String[] tickers ={mTicker};
        String url = "https://markets.money.cynovan.com/Marketsdata/webapi/Charting?";
        for (String s : tickers) {
            url += "symbol[]=" + s + "&";
        }
        // Comparisons ignore case, so "WEEK" selects the weekly span. Any other string, such as
        // "day" or "hour", gets the one-day query with a fixed interval of 3, and exactly one of
        // the four flags ends up true.
        if(timeSpan.equalsIgnoreCase("week")) {
            isWeek = true;
            url += "Period=2&NumDays=7";
        }else if(timeSpan.equalsIgnoreCase("month")) {
            isMonth = true;
            url += "NumDays=28";
        }else if(timeSpan.equalsIgnoreCase("year")) {
            isYear = true;
            url +="Period=4&NumDays=365";
        }else{
            isDay = true;
            url +="interval=3&Period=1&NumDays=1";
        }

        ChartJSON data = CNNMoneyStreamImmediateService.getChartDataforTickers(tickers, url);

        Chart chart = null;
        if(data != null && data.isValid()){
            ChartJSON.ChartSymbolDataJSON[] symdata = data.getSymbols();
            data.getDates();

            ChartJSON.ChartSymbolSeriesData[] info = symdata[0].getSeries();


            // The value count of series 0 for symbol 0 sets how many points are made. Only that
            // series is plotted.
            int cnt = info[0].getValuesCnt();  //gets count for week/month/year
            PointF[] points = new PointF[cnt];  // PointF for X/Y values

            //iterate on Value x and price y to fill up entire chart data
            for(int i=0; i<points.length;i++) {
                PointF p = new PointF();
                // x is the sample index and y the value as a float. With 5 values, x runs 0 to 4.
                p.x = i;
                p.y = (float) info[0].getValues()[i];
                points[i] = p;
            }

            // Chart receives the series minimum and maximum along with the points.
            chart = new Chart(mContext, isDay, isWeek, isMonth, isYear, points, info[0].getMin(), info[0].getMax());

            if (chart != null) { Log.d(TAG, " have chart"); } else { Log.e(TAG, "error in chart"); }
        }


        return chart;
    }
}
