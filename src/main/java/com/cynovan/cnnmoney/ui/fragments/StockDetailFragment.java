/*
 * Shows one stock ticker's quote, a grid of market figures, a price chart for a chosen time span
 * and one display ad. Quote rows arrive from a cursor loader over the market stock table. Each
 * delivery goes to updateStockDetails, which copies the row into TickerData and pushes its fields
 * into the header views and GridAdapter. Each delivery also posts a chart request to the handler,
 * which starts a background task whose result setChart puts into chart_container. A refresh is
 * requested from the immediate service when the view is built, and again when the cursor is empty
 * or the stream is reported stale. mTimeSpan and mTicker are read by both the UI code and the
 * chart task, and the ad is added at most once, when the image view checked by isVisibleDFPAd is
 * fully in view.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseScrollFragment;
import com.cynovan.cnnmoney.base.primitives.DFPDataSetObj;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.data.service.StreamsCursorLoader;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.cards.DFPAdCard;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyGridView;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset all run for
 * the single loader id held in STOCK_DETAIL_LOADER_ID.
 */
public class StockDetailFragment extends BaseScrollFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG =  StockDetailFragment.class.getSimpleName();
    /**
     * The same id is used to look the loader up, create or restart it, and filter callbacks in
     * onLoadFinished, so all of these must agree on it.
     */
    private final int STOCK_DETAIL_LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(657657);
    /**
     * Set only after an ad view has been added without an exception, so a failed attempt leaves it
     * false and a later scroll check tries again.
     */
    private boolean isAdLoaded = false;
    private GridAdapter gridAdapter;
    private String mTimeSpan;
    private String mTicker;
    private LinearLayout chart_container;
    private LinearLayout dfp_layout;
    private TextView ticker_message;
    private TextView ticker_subtitle;
    private TextView ticker_number;
    private TextView ticker_percent;
    private TextView ticker_value;
    private ImageView ticker_indicator;
    private TextView ticker_separator;
    private ImageView imageView;
    public ScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    public static int MSG_LOAD_CHART_DATA = 3579;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Chart
     * tasks are therefore started from handleMessage on that thread, and each message starts a new
     * task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_LOAD_CHART_DATA){
                ChartAsyncTaskRunner runner = new ChartAsyncTaskRunner();
                runner.execute();
            }
        }
    };


    /**
     * The arguments bundle must be set, because onCreate reads it without a null check; it is
     * expected to carry "ticker" and may carry "timePeriod".
     */
    public static StockDetailFragment newInstance(Bundle b) {
        StockDetailFragment fragment = new StockDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ticker becomes an empty string and a missing span becomes "day", so later
        // queries and chart requests never receive null for either.
        mTicker = getArguments().getString("ticker", "");
        mTimeSpan = getArguments().getString("timePeriod", "day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stock_details, container, false);
        // Full screen height in pixels is used so the chart area and the placeholder message get
        // the same fixed height; for example, 1920 px gives (int)(1920 / 2.5) = 768 px.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        final RadioGroup mTimeSpanPicker = (RadioGroup)view.findViewById(R.id.time_span_picker);
        final TextView ticker_title = (TextView) view.findViewById(R.id.title);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        dfp_layout = (LinearLayout) view.findViewById(R.id.dfp_ad_container);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        ticker_subtitle = (TextView) view.findViewById(R.id.subtitle);
        ticker_number = (TextView) view.findViewById(R.id.market_total);
        ticker_percent= (TextView) view.findViewById(R.id.market_percent);
        ticker_value= (TextView) view.findViewById(R.id.market_value);
        ticker_indicator= (ImageView) view.findViewById(R.id.indicator);
        ticker_separator = (TextView) view.findViewById(R.id.separator);
        chart_container = (LinearLayout) view.findViewById(R.id.chart_container);
        // One TextView is built here and reused by setMessage for every status text, such as
        // loading or no chart.
        ticker_message = new TextView(getContext());
        ticker_message.setGravity(Gravity.CENTER);
        chart_container.setGravity(Gravity.CENTER);
        ticker_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height /2.5)));
        chart_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height /2.5)));
        // Must run after the header views are looked up, because a cached cursor can be delivered
        // while the loader starts, and updateView writes to those views.
        prepAndLoadTickerData();

        // The adapter starts with empty lists, so the grid shows nothing until the first
        // TickerData replaces them through resetData.
        gridAdapter = new GridAdapter(getContext(), new ArrayList<String>(), new ArrayList<String>());
        CNNMoneyGridView gridView = (CNNMoneyGridView)view.findViewById(R.id.gridTickerDetails);
        gridView.setAdapter(gridAdapter);

        mTimeSpanPicker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The span comes from the checked button's label in lower case; for example, a
                // button labelled "Week" requests "week". Labels must match the span names the
                // chart service and the chart frame type lookup accept.
                RadioButton radioBtn = (RadioButton) view.findViewById(mTimeSpanPicker.getCheckedRadioButtonId());
                buildChart(String.valueOf(radioBtn.getText()).toLowerCase());
            }
        });
        ticker_title.setText(mTicker);
        // The placeholder fills the chart area until the first chart task finishes and setChart
        // replaces it.
        setMessage("Chart is loading...");
        setUpScrollView();
        return view;
    }


    /**
     * Stores the span before posting the message, because the background task reads mTimeSpan when
     * it runs rather than receiving it as a parameter.
     */
    public void buildChart(String span){
        mTimeSpan = span;
        handler.sendEmptyMessage(MSG_LOAD_CHART_DATA);
    }

    /**
     * A chart load is started on every cursor delivery, not only on the first, so each refreshed
     * quote also refetches the chart for the current span.
     */
    private void updateStockDetails(Cursor cursor) {
        buildChart(mTimeSpan);

            // Every row is applied in turn, so with several rows for the ticker the last one
            // decides what is shown.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TickerData tickerData = new TickerData();
                    tickerData.setData(cursor);
                    updateView(tickerData);
                }
            }else{
                // A null or empty cursor means no stored row for this ticker yet, so a network
                // refresh is requested instead of clearing the views.
                refreshData();
            }

        // This check runs even after a row was shown, so stale data is shown first and a refresh
        // is still requested when the refresh helper reports one is due.
        if (CNNMoneyRefreshFactory.doesStreamRequiresUpdate(getContext())){
            refreshData();
        }
    }

    /**
     * Zero, negative and empty change percentages all count as not positive, so they all get the
     * down triangle and the orange colour; for example, "0.00" is shown as a downward move.
     */
    private void updateView(TickerData tickerData){

            if (tickerData.isPositiveValue()) {
                ticker_indicator.setBackgroundResource(R.drawable.tri_up);
                ticker_percent.setTextColor(ResourcesCompat.getColor(getResources(), R.color.chart_color, null));
                ticker_value.setTextColor(ResourcesCompat.getColor(getResources(), R.color.chart_color, null));
            } else {
                ticker_indicator.setBackgroundResource(R.drawable.tri_down);
                ticker_percent.setTextColor(ResourcesCompat.getColor(getResources(), R.color.market_orange, null));
                ticker_value.setTextColor(ResourcesCompat.getColor(getResources(), R.color.market_orange, null));
            }

        // An empty value leaves the previous number on screen rather than blanking it.
        if (tickerData.getValue().trim().length() > 0){
            ticker_number.setTextColor(ResourcesCompat.getColor(getResources(), R.color.chart_dark_gray, null));
            ticker_number.setText(tickerData.getValue());
        }
        // Percent and change are written only together and only when a percentage exists; the "+"
        // prefix comes from setSign, and non-positive values are shown as stored.
        if (tickerData.getChangePct().trim().length() > 0){
            ticker_percent.setText(tickerData.getChangePct()+"%");
            ticker_value.setText(tickerData.getSign()+tickerData.getChange());
        }

        ticker_subtitle.setText(tickerData.getCompanyName());
        // Labels and values come from matching filters in TickerData, so both lists have the same
        // length and order, which GridAdapter depends on.
        gridAdapter.resetData(tickerData.getTickerStockMarketLabels(), tickerData.getTickerStockMarketValues());

        // Only a StockDetailActivity host gets the company name as its toolbar title; other hosts
        // keep their own.
        if (getActivity()!= null && getActivity() instanceof StockDetailActivity){
            StockDetailActivity parentActivity =(StockDetailActivity) getActivity();
            parentActivity.setToolbarTitle(tickerData.getCompanyName());
        }

    }

    /**
     * Replaces whatever the container holds, either the placeholder or an older chart, with the
     * new chart view.
     */
    public void setChart(View mChart){

        if (mChart != null && chart_container != null) {
            if (chart_container.getChildCount() > 0){
                chart_container.removeAllViews();
            }
            chart_container.addView(mChart);
        } else {
            // getResources needs the fragment to be attached, so a detached fragment shows no
            // message at all.
            if (isAdded()) {
                setMessage(getResources().getString(R.string.no_chart_available));
            }
        }
    }

    private void setMessage(String msg){
        if (chart_container != null && ticker_message != null) {
            ticker_message.setText(msg);
            // Removing all children first detaches the reused TextView from the container, since
            // adding a view that still has a parent throws IllegalStateException.
            chart_container.removeAllViews();
            chart_container.addView(ticker_message);
        }
    }


    private void setUpScrollView() {

        // If the slot is already on screen the ad loads at once; otherwise every scroll change
        // rechecks visibility. The listener stays registered after loading, until the view is
        // destroyed, and isAdLoaded keeps later calls from adding a second ad.
        if (!isVisibleDFPAd()) {

            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    Log.i(TAG, "Scroll   " + scrollView.getScrollY());
                    if (isVisibleDFPAd()) {
                        handleDFPAdLoading();
                    }
                }

            };
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        } else {
            handleDFPAdLoading();
        }

        // With FOCUS_BEFORE_DESCENDANTS the scroll view itself takes focus ahead of its children.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Reports whether the ad marker image is fully visible in height. getLocalVisibleRect refills
     * the rect with the image's visible part and returns false when none of it is visible; for
     * example, a 200 px image with 120 px showing gives false, and with all 200 px showing gives
     * true.
     */
    public boolean isVisibleDFPAd() {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return (imageView.getLocalVisibleRect(scrollBounds) && scrollBounds.height() >= imageView.getHeight());
    }

    /**
     * Builds the ad settings, binds them through a DFPAdCard holder, adds its view to dfp_layout
     * and then signals attachment. This runs at most once per fragment instance because of
     * isAdLoaded.
     */
    public void handleDFPAdLoading(){

        if( dfp_layout != null && !isAdLoaded){
            try {
                DFPDataSetObj dfpData = new DFPDataSetObj();
                dfpData.setAdUnitId("/8663477/CNNMoney/money_stream/markets");
                dfpData.setAdPosition("ns_atf_01");
                dfpData.setAdMStream("market_quote");
                dfpData.setAdDisplayName("");
                dfpData.setAdWidth("300");
                dfpData.setAdHeight("250");
                // Offers the ad server two sizes as JSON, 320 by 320 and 300 by 250, while the
                // single declared size above is 300 by 250.
                dfpData.setAdSizes("[{\"height\": \"320\",\"width\": \"320\"},{\"height\": \"250\",\"width\": \"300\"}]");
                BaseCard cardData = new GenericCard("", CNNMoneyStreamConfiguration.CARD_TYPE.dfp_ad.toString(), "", "");
                cardData.setDfpDataSet(dfpData);
                BaseViewHolder dfpCard = new DFPAdCard(dfp_layout);
                dfpCard.onBindViewHolder(cardData);
                dfp_layout.addView(dfpCard.itemView);
                // The holder is told it is attached only after its view is in the layout.
                dfpCard.onViewAttachedToWindow();
                isAdLoaded = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks for a network refresh only when the application reports a connection; offline calls do
     * nothing. getActivity must be non-null here.
     */
    public void refreshData(){

        Log.d(TAG, "will attempt to refresh Market Data");
        // The application object is cast to the app's own Application subclass, so the host must
        // use that class.
        if (((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline()){
            CNNMoneyStreamImmediateService.refreshStocksData(getActivity(), mTicker, 0);
        }

    }

    /**
     * Requests a fresh fetch for the ticker, then starts or restarts the loader with a query
     * limited to that ticker's rows.
     */
    public void prepAndLoadTickerData() {

        // The fetch is started before the loader is set up and passes a different flag value than
        // refreshData does.
        CNNMoneyStreamImmediateService.refreshStocksData(getContext(), mTicker, 1); //First Fetch

        String WHERE =  MarketsStockTable.getColumnTicker() + "=? ";
        String[] ARGS = {mTicker};

        // The loader reads its query from these keys: the URI to observe, the columns, the WHERE
        // clause with its argument and a null sort order.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK);
        bundle.putStringArray("projection", MarketsStockTable.getProjection());
        bundle.putString("where", WHERE);
        bundle.putStringArray("args", ARGS);
        bundle.putString("order_by",null);

        //Check LoaderManager for Existing Loader
        Loader l = (Loader) getLoaderManager().getLoader(STOCK_DETAIL_LOADER_ID);
        // When the view is rebuilt, a loader with this id already exists, so restartLoader is used
        // to apply the new bundle; initLoader would reuse the old loader and ignore the new
        // arguments.
        if (l != null) {
            getLoaderManager().restartLoader(STOCK_DETAIL_LOADER_ID, bundle, this);
        } else {
            getLoaderManager().initLoader(STOCK_DETAIL_LOADER_ID, bundle, this);
        }
    }



    /**
     * Removes the scroll listener before the view goes away, so a late scroll event does not touch
     * a destroyed view.
     */
    @Override
    public void onDestroyView() {
        // Removing a listener from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the isAlive check.
        if (scrollListener != null && scrollView.getViewTreeObserver().isAlive()) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The bundle built in prepAndLoadTickerData supplies the query, so any id passed here gets
        // the same query.
        return new StreamsCursorLoader(getActivity(), bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Only results for this fragment's loader id are applied.
        if(loader.getId() == STOCK_DETAIL_LOADER_ID){
            updateStockDetails(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if(loader.getId() == STOCK_DETAIL_LOADER_ID){
        }

    }

    //Inner Class For Data Parsing & Storage
    public class TickerData{

        /**
         * All string fields hold trimmed text, with null and the "--" placeholder stored as an
         * empty string, because every setter passes through validateString.
         */
        private String value;
        private String change;
        private String changePct;
        private String openValue;
        private String volumeValue;
        private String highValue;
        private String avgVolumeValue;
        private String lowValue;
        private String marketCapValue;
        private String wkHighValue;
        private String peRadioValue;
        private String wkLowValue;
        private String divYieldValue;
        private String companyName;
        /**
         * Derived from changePct by setSign and never read from its own column.
         */
        private boolean positiveValue;
        private String sign;

        public TickerData() {

        }

        /**
         * Reads one cursor row. getColumnIndex returns -1 for a column missing from the
         * projection, so every column named here must be in MarketsStockTable's projection.
         * Changing the order of setChangePct does not matter, since it sets the sign and positive
         * flag together.
         */
        public void setData(Cursor cursor){

            setChange(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChange())));
            setChangePct(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChangePct())));
            setCompanyName(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnCompanyName())));
            setValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnValue())));
            // For each grid figure the first column is used unless it is null, in which case the
            // second column is used.
            setOpenValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnOpen())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrTodayOpen()))));
            setVolumeValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnVolume())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrVolume()))));
            setHighLowValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrDaysRange())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnHigh())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnLow())));
            // Average volume has no second column; an empty string stands in, so a null first
            // column gives an empty value.
            setAvgVolumeValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnVolume90d())), ""));
            setMarketCapValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnMarketcap())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrMarketCap()))));
            // The 52-week high and low fall back to the day's high and low columns when their own
            // columns are null.
            setWkHighValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumn52weekhigh())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnHigh()))));
            setPeRadioValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnPeratio())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnGwPeRatio()))));
            setWkLowValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumn52weeklow())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnLow()))));
            setDivYieldValue(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnDivyield())), cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrDividentYield()))));

        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = validateString(companyName);
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = validateString(change);
        }

        public String getChangePct() {
            return changePct;
        }

        public void setChangePct(String changePct) {
            this.changePct = validateString(changePct);
            setSign(this.changePct);
        }

        public String getSign() {
            return sign;
        }

        /**
         * A non-empty changePct must parse as a double. Only a value above zero sets the flag and
         * the "+" sign; for example, "1.25" gives "+" and true, while "-0.80", "0" and "" give ""
         * and false.
         */
        public void setSign(String changePct) {
            this.sign = "";
            setPositiveValue(false);
            if (!changePct.isEmpty()){
                if (Double.valueOf(changePct) > 0) {
                    setPositiveValue(true);
                    sign = "+";
                }
            }
        }

        public boolean isPositiveValue() {
            return positiveValue;
        }

        public void setPositiveValue(boolean positive) {
            this.positiveValue = positive;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = validateString(value);
        }

        public String getOpenValue() {
            return openValue;
        }

        public void setOpenValue(String openValue) {
            this.openValue = validateString(openValue);
        }

        public String getVolumeValue() {
            return volumeValue;
        }

        public void setVolumeValue(String volumeValue) {
            this.volumeValue = validateString(volumeValue);
        }

        public String getHighValue() {
            return highValue;
        }

        public void setHighValue(String highValue) {
            this.highValue = validateString(highValue);
        }

        public String getAvgVolumeValue() {
            return avgVolumeValue;
        }

        public void setAvgVolumeValue(String avgVolumeValue) {
            this.avgVolumeValue = validateString(avgVolumeValue);
        }

        public String getLowValue() {
            return lowValue;
        }

        public void setLowValue(String lowValue) {
            this.lowValue = validateString(lowValue);
        }

        public String getMarketCapValue() {
            return marketCapValue;
        }

        public void setMarketCapValue(String marketCapValue) {
            this.marketCapValue = validateString(marketCapValue);
        }

        public String getWkHighValue() {
            return wkHighValue;
        }

        public void setWkHighValue(String wkHighValue) {
            this.wkHighValue = validateString(wkHighValue);
        }

        public String getPeRadioValue() {
            return peRadioValue;
        }

        public void setPeRadioValue(String peRadioValue) {
            this.peRadioValue = validateString(peRadioValue);
        }

        public String getWkLowValue() {
            return wkLowValue;
        }

        public void setWkLowValue(String wkLowValue) {
            this.wkLowValue = validateString(wkLowValue);
        }

        public String getDivYieldValue() {
            return divYieldValue;
        }

        public void setDivYieldValue(String divYieldValue) {
            this.divYieldValue = validateString(divYieldValue);
        }


        /**
         * Takes high and low from the combined range text when it splits into exactly two parts;
         * otherwise it falls back to the separate high and low columns.
         */
        private void setHighLowValue(String todaytrDaysRange, String high, String low) {

            // Token 0 becomes low and token 1 high, so "12.5-14.2" gives low 12.5 and high 14.2.
            // Only a dash after a digit separates, so a negative bound keeps its sign; a range
            // without exactly two parts uses the separate values.
            String[] tokens = todaytrDaysRange != null ? todaytrDaysRange.split("(?<=\\d)\\s*-") : new String[0];
            if (tokens.length == 2) {
                setHighValue(validateString(tokens[1]));
                setLowValue(validateString(tokens[0]));
            } else {
                setHighValue(validateString(high));
                setLowValue(validateString(low));
            }
        }

        /**
         * Turns null and the "--" placeholder into an empty string and trims anything else; for
         * example, " 12.30 " becomes "12.30" and " -- " becomes "".
         */
        private String validateString(String value){

            if (value == null || value.trim().equals("--")){
                return "";
            }
            return value.trim();
        }

        /**
         * Falls back only when the first value is null: a first value of "--" becomes "" and the
         * second is not consulted, so "--" and "45.1" give "".
         */
        private String chooseValue(String primaryValue, String secondaryValue){

            if (primaryValue == null){
               return validateString(secondaryValue);
            }
           return validateString(primaryValue);
        }

        /**
         * Treats any non-blank text as displayable.
         */
        private boolean validateDataToDisplay(String value){

            if (value != null && value.trim().length()>0){
                return true;
            }
            return false;

        }

        /**
         * Builds the values shown in the grid in a fixed order, skipping empty ones. Each
         * condition here must match the same line in getTickerStockMarketLabels, or labels and
         * values shift against each other.
         */
        public List<String> getTickerStockMarketValues(){

            List<String> lstValues = new ArrayList<String>();

            if (validateDataToDisplay(getOpenValue()))
                lstValues.add(getOpenValue());

            // A volume of exactly "0" is hidden as well as an empty one; "0.0" or "00" would still
            // be shown.
            if ((validateDataToDisplay(getVolumeValue())) && (!getVolumeValue().equals("0")))
                lstValues.add(getVolumeValue());

            if (validateDataToDisplay(getHighValue()))
                lstValues.add(getHighValue());

            if (validateDataToDisplay(getAvgVolumeValue()))
                lstValues.add(getAvgVolumeValue());

            if (validateDataToDisplay(getLowValue()))
                lstValues.add(getLowValue());

            if (validateDataToDisplay(getMarketCapValue()))
                lstValues.add(getMarketCapValue());

            if (validateDataToDisplay(getWkHighValue()))
                lstValues.add(getWkHighValue());

            if (validateDataToDisplay(getPeRadioValue()))
                lstValues.add(getPeRadioValue());

            if (validateDataToDisplay(getWkLowValue()))
                lstValues.add(getWkLowValue());

            if (validateDataToDisplay(getDivYieldValue()))
                lstValues.add(getDivYieldValue());


            return lstValues;
        }

        /**
         * Builds the grid labels with the same tests and order as getTickerStockMarketValues; for
         * example, an empty open value drops both "OPEN" and its value, so "VOLUME" moves to the
         * first cell.
         */
        public List<String> getTickerStockMarketLabels(){

            List<String> lstLabels = new ArrayList<String>();

            if (validateDataToDisplay(getOpenValue()))
                lstLabels.add("OPEN");

            if ((validateDataToDisplay(getVolumeValue())) && (!getVolumeValue().equals("0")))
                lstLabels.add("VOLUME");

            if (validateDataToDisplay(getHighValue()))
                lstLabels.add("HIGH");

            if (validateDataToDisplay(getAvgVolumeValue()))
                lstLabels.add("AVG VOLUME");

            if (validateDataToDisplay(getLowValue()))
                lstLabels.add("LOW");

            if (validateDataToDisplay(getMarketCapValue()))
                lstLabels.add("MARKET CAP");

            if (validateDataToDisplay(getWkHighValue()))
                lstLabels.add("52 WK HIGH");

            if (validateDataToDisplay(getPeRadioValue()))
                lstLabels.add("P/E RATIO");

            if (validateDataToDisplay(getWkLowValue()))
                lstLabels.add("52 WK LOW");

            if (validateDataToDisplay(getDivYieldValue()))
                lstLabels.add("DIV/YIELD");


            return lstLabels;
        }




    }
    //End of Tickerdata Inner Class


    public class GridAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> lstLabels;
        private List<String> lstValues;

        /**
         * The lists are held by reference rather than copied, and resetData swaps them for new
         * ones.
         */
        public GridAdapter(Context context, List<String> labels, List<String> values) {
            mContext = context;
            lstLabels = labels;
            lstValues = values;
        }

        @Override
        public int getCount() {
            // The item count comes from the values list alone, and getView indexes labels at the
            // same position, so both lists must be the same length.
            return lstValues != null ? lstValues.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated for every call and convertView is not reused.
            gridView = inflater.inflate(R.layout.grid_ticker_detail, null);

            final CondensedRegularTextView label = (CondensedRegularTextView) gridView.findViewById(R.id.tickerLabel);
            final CondensedRegularTextView value = (CondensedRegularTextView) gridView.findViewById(R.id.tickerValue);
            label.setText(lstLabels.get(position));
            value.setText(lstValues.get(position));

            return gridView;
        }

        /**
         * Replaces both lists and asks the grid to redraw, so getCount and getView see the new
         * data on the next layout.
         */
        public void resetData(List<String> labels, List<String> values){
            lstLabels = labels;
            lstValues = values;
            this.notifyDataSetChanged();
        }
    }


    /**
     * Fetches chart data off the main thread and builds the chart view on it. A null result, from
     * being offline, detached or hosted by an unrelated activity, ends in the no-chart message.
     */
    private class ChartAsyncTaskRunner extends AsyncTask<Void, Void, ChartJSON> {

        @Override
        protected ChartJSON doInBackground(Void... params) {
            // Stays null unless every check passes, and onPostExecute treats null as no chart.
            ChartJSON chartJSON = null;
            if (getActivity() != null && getActivity() instanceof CNNMoneyBaseTrackingActivity) {
                if (((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline() && isAdded()) {
                    // The span and ticker are read when the task runs, so a span chosen after the
                    // message was posted but before this line is the one fetched.
                    chartJSON = CNNMoneyStreamImmediateService.getDataChart(mTimeSpan, mTicker, getResources().getInteger(R.integer.chart_daily_interval));
                }
            }
            return chartJSON;
        }

        @Override
        protected void onPostExecute(ChartJSON chartJSON) {
            View mChart = null;

                if (chartJSON != null && chartJSON.isValid() && isAdded()) {
                    // Only the first symbol is charted, and a chart is built only when its first
                    // series exists.
                    ChartJSON.ChartSymbolDataJSON jsonObject = chartJSON.getSymbols()[0];
                    if (jsonObject != null && jsonObject.getSeries() != null && jsonObject.getSeries()[0] != null){
                        // The same mTimeSpan picks the chart's time frame type, so the fetched
                        // data and the axis format match.
                        mChart = new CNNMoneyChart(getContext(), CNNMoneyChart.FrameTimeType.getFrameTimeType(mTimeSpan), jsonObject);
                    }
                }
                // Always called, so a null chart swaps the loading text for the no-chart message
                // instead of leaving it on screen.
                setChart(mChart);
            }
    }

}
