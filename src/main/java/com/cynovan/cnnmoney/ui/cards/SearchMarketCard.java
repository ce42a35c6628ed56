/*
 * Shows a market search result with a small daily chart beside its name and ticker. Each bind
 * clears the chart container and stores the ticker in a field. For a non-blank ticker it posts a
 * message to the holder's Handler, which starts an AsyncTask. The task fetches chart data off the
 * main thread and passes the built chart, or null, to setChart. The stream indicator toggles the
 * stream through the hosting activity and then reads membership again.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.MyStreamsIndicator;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class SearchMarketCard extends BaseViewHolder {

    private static final String TAG = SearchMarketCard.class.getSimpleName();

    private String ticker;

    /**
     * The message id comes from the refresh factory and is static, so every instance of this class
     * uses the same id.
     */
    private static int MSG_LOAD_CHART_DATA = CNNMoneyRefreshFactory.fetchLoaderId(42329);
    /**
     * The Handler is bound to the thread that builds the holder. It reads the ticker field when
     * the message is handled, not when it was sent, so a rebind in between loads the newer ticker.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_CHART_DATA) {
                AsyncTaskLoadDataChart runner = new AsyncTaskLoadDataChart();
                runner.execute(ticker);

            }
        }
    };
    private CondensedRegularTextView streamName;
    private LinearLayout chartImage;
    private TextView streamTicker;
    private MyStreamsIndicator type;

    private String imageWidth, imageHeight;

    public SearchMarketCard(ViewGroup v) {
        super(new CardView(v.getContext()), v.getContext());

        View cardView = itemView;
        //inflate the actual view and add it to the card.
        //assign the items to variables within the inflated view.
        View view = View.inflate(getContext(), R.layout.card_search_market, null);

        streamName = (CondensedRegularTextView) view.findViewById(R.id.auto_suggest_text);

        chartImage = (LinearLayout) view.findViewById(R.id.search_market_chart);

        streamTicker = (TextView) view.findViewById(R.id.auto_suggest_symbol);

        type = (MyStreamsIndicator) view.findViewById(R.id.type);

        //format the layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((CardView) cardView).addView(view);
        cardView.setLayoutParams(params);

        imageWidth = "100";
        imageHeight = "100";
    }//end constructor

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);

        ticker = card.getTicker();
        if (chartImage != null) {
            // Clearing first stops a reused holder from showing the previous result's chart while
            // the new one loads.
            chartImage.removeAllViews();
        }

        // A null or blank ticker starts no load, so the chart area stays empty.
        if (ticker!=null && !ticker.trim().isEmpty()) {
            handler.sendEmptyMessage(MSG_LOAD_CHART_DATA);
        }

        streamName.setText(card.getCompanyName());
        streamTicker.setText(card.getTicker());

        type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));

        InstrumentationCallbacks.setOnClickListenerCalled(type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof CNNMoneyBaseTrackingActivity) {
                    CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getContext();
                    // Reference: search streamButton
                    activity.handleAddAndRemoveStreams(card, "search", "no value set", CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"), "search");
                    type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));
                }
            }
        });
    }//end onBindViewHolder

    /**
     * Replaces any chart in the container with the given view. A null chart or a missing container
     * leaves the container untouched, and after a bind that means it stays empty.
     */
    public void setChart(View chart) {
        if(chartImage != null && chart != null) {

            if (chartImage.getChildCount() > 0) {
                chartImage.removeAllViews();
            }

            chartImage.addView(chart);
        }
    }

    /**
     * As an inner class, the task can call the holder's getContext and setChart when it finishes.
     * Each bind with a ticker starts a new task, and every task that completes calls setChart with
     * its own result.
     */
    private class AsyncTaskLoadDataChart extends AsyncTask<String,Void,ChartJSON> {

        public AsyncTaskLoadDataChart() {
            super();
        }

        @Override
        protected ChartJSON doInBackground(String... params) {
            String ticker = params[0];
            // Requests daily-frame chart data for the ticker, with 3 as the last argument; this
            // call runs off the main thread.
            return CNNMoneyStreamImmediateService.getDataChart(CNNMoneyChart.FrameTimeType.DAILY.getValue(),ticker,3);
        }

        @Override
        protected void onPostExecute(ChartJSON chartJSON) {
            View chartView = null;
            // A chart is built only from a non-null, valid response, and only from its first
            // symbol. Otherwise setChart receives null.
            if (chartJSON != null && chartJSON.isValid()) {
                chartView = new CNNMoneyChart(getContext(), CNNMoneyChart.FrameTimeType.DAILY, chartJSON.getSymbols()[0],false);
            }
            setChart(chartView);
        }
    }
}
