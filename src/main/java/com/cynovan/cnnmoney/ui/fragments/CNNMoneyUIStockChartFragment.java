/*
 * Fragment that shows the chart of one ticker for one span, fetched on a background thread.
 * onCreateView builds a centered container two fifths of the screen high plus a message view, then
 * starts the first load, and buildChart can be called again to switch span. Each load shows a
 * loading message and fetches the chart data off the main thread if the app reports it is online.
 * When the load completes, a chart view or a no-chart message takes the container's place.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;

/**
 * The chart of one ticker for a time span (day, week, month or year), nested in the stock
 * detail screen.
 */
public class CNNMoneyUIStockChartFragment extends Fragment {

    private String mTicker;
    private String mTimeSpan;
    /**
     * Holds either the message view or the chart, never both, because each swap first removes all
     * children.
     */
    private LinearLayout chart_container;
    private TextView ticker_message;

    public static CNNMoneyUIStockChartFragment newInstance(Bundle b) {
        CNNMoneyUIStockChartFragment fragment = new CNNMoneyUIStockChartFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ticker defaults to empty and the span to day when the arguments leave them out.
        mTicker = getArguments().getString("ticker", "");
        mTimeSpan = getArguments().getString("timePeriod", "day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the whole display's height from system resources, not the window's; on a 1920 px
        // screen both views get 768 px.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        chart_container = new LinearLayout(getContext());
        chart_container.setGravity(Gravity.CENTER);
        chart_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height / 2.5)));
        ticker_message = new TextView(getContext());
        ticker_message.setGravity(Gravity.CENTER);
        ticker_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height / 2.5)));
        // Runs after both views exist, so the loading message can show; any earlier call to
        // buildChart shows nothing.
        buildChart(mTimeSpan);
        return chart_container;
    }

    /**
     * Stores the span before the task starts, because the task reads the field and takes no
     * argument. Each call starts a separate task, none is cancelled, and the one that finishes
     * last sets the view.
     */
    public void buildChart(String span) {
        mTimeSpan = span;
        setMessage("Chart is loading...");
        new ChartAsyncTaskRunner().execute();
    }

    public void setChart(View mChart) {
        // A null chart covers offline, failed and empty replies; the message is set only while the
        // fragment is attached, because getResources needs a host.
        if (mChart != null && chart_container != null) {
            chart_container.removeAllViews();
            chart_container.addView(mChart);
        } else if (isAdded()) {
            setMessage(getResources().getString(R.string.no_chart_available));
        }
    }

    private void setMessage(String msg) {
        if (chart_container != null && ticker_message != null) {
            ticker_message.setText(msg);
            chart_container.removeAllViews();
            chart_container.addView(ticker_message);
        }
    }

    private class ChartAsyncTaskRunner extends AsyncTask<Void, Void, ChartJSON> {

        @Override
        protected ChartJSON doInBackground(Void... params) {
            ChartJSON chartJSON = null;
            // Checks that the fragment is attached before touching the activity; when offline or
            // detached the task returns null and the no-chart message follows.
            if (getActivity() != null && isAdded()
                    && ((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline()) {
                chartJSON = CNNMoneyStreamImmediateService.getDataChart(mTimeSpan, mTicker, getResources().getInteger(R.integer.chart_daily_interval));
            }
            return chartJSON;
        }

        @Override
        protected void onPostExecute(ChartJSON chartJSON) {
            View mChart = null;
            // isAdded is checked again on the main thread, since the fragment may have been
            // detached during the fetch.
            if (chartJSON != null && chartJSON.isValid() && isAdded()) {
                // Only the first symbol and its first series are checked, and the chart is built
                // from that first symbol.
                ChartJSON.ChartSymbolDataJSON jsonObject = chartJSON.getSymbols()[0];
                if (jsonObject != null && jsonObject.getSeries() != null && jsonObject.getSeries()[0] != null) {
                    mChart = new CNNMoneyChart(getContext(), CNNMoneyChart.FrameTimeType.getFrameTimeType(mTimeSpan), jsonObject);
                }
            }
            setChart(mChart);
        }
    }
}
