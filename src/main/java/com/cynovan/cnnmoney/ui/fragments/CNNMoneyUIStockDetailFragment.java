/*
 * Shows the detail screen for one stock ticker: a headline price with its percent change, a grid
 * of quote statistics, a nested chart fragment switched by a day/week/month/year radio group, and
 * a banner ad loaded once a marker image scrolls fully into view. onCreate reads the ticker and
 * time period from the arguments, and onCreateView starts a service refresh plus a cursor loader
 * filtered on that ticker, finds the views and adds the chart fragment. Each loader result goes
 * through updateStockDetails into the shared TickerData holder, whose parallel label and value
 * lists feed GridAdapter, and then updateVisuals colours the headline. The chosen span lives in
 * timeSpan, is saved in the instance state and is also stored as a tab index in the default shared
 * preferences.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.fragments.BaseScrollFragment;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.data.service.StreamsCursorLoader;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyGridView;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;
import com.cynovan.cnnmoney.utils.CNNMoneyTextUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class CNNMoneyUIStockDetailFragment extends BaseScrollFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = CNNMoneyUIStockDetailFragment.class.getSimpleName();

    /**
     * Tag under which the chart fragment is added to the child fragment manager; buildFragment
     * uses it to add the chart only once, and refreshNestedChartFragment uses it to find the chart
     * again.
     */
    private static final String CHART_TAG = "chard_fragment";

    /**
     * Preference key holding the checked tab as 0 to 3 for day, week, month and year.
     */
    private static final String SELECTED_TAB = "SelectedTab";

    /**
     * Loader id taken from the refresh factory; onLoadFinished and onLoaderReset compare against
     * it so that only this loader's cursors are handled.
     */
    private final int STOCK_DETAIL_LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(756756);

    private String mTicker;

    private RadioGroup radioGroupTimePicker;

    private TextView nums, change;

    private TextView ticker_subtitle;

    private ImageView indicator, imageView;

    private LinearLayout dfp_layout;

    private GridAdapter gridAdapter;

    private TextView table_title;

    /**
     * One of "day", "week", "month" or "year"; onCreate overwrites it with the "timePeriod"
     * argument, which may be null, and timeSpanButtonId treats null like "day".
     */
    private String timeSpan = "day";

    public ScrollView scrollView;

    /**
     * One holder reused for every load; each cursor row overwrites all of its fields, so when
     * there are several rows the last row's values remain.
     */
    private TickerData tickerData;

    /**
     * Set only after an ad view has been added, so later scroll events do not add a second ad.
     */
    private boolean isAdLoaded = false;

    /**
     * The bundle is expected to carry "ticker" and "timePeriod"; onCreateView later hands the same
     * bundle to the chart fragment.
     */
    public static CNNMoneyUIStockDetailFragment newInstance(Bundle b)
    {
        CNNMoneyUIStockDetailFragment f = new CNNMoneyUIStockDetailFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here, so the fragment has to be built through
        // newInstance or given arguments some other way.
        mTicker = getArguments().getString("ticker");
        timeSpan = getArguments().getString("timePeriod");
        tickerData = new TickerData();

        // After re-creation, the span saved in onSaveInstanceState takes priority over the
        // original argument.
        if (savedInstanceState != null)
        {
            timeSpan = savedInstanceState.getString("timePeriod");
        }
    }

    /**
     * Asks the background service to refresh this ticker, then describes the local query for
     * StreamsCursorLoader: the observed stock URI, the table projection, a "ticker = ?" selection
     * bound to mTicker and no ordering.
     */
    public void prepAndLoadTickerData()
    {
        // get async data
        CNNMoneyStreamImmediateService.refreshStocksData(getContext(), mTicker, 1);

        // local data mapping
        String WHERE =   MarketsStockTable.getColumnTicker()
                       + "=? ";
        String[] ARGS = {mTicker};

        Bundle bundle = new Bundle();
        bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK);
        bundle.putStringArray("projection", MarketsStockTable.getProjection());
        bundle.putString("where", WHERE);
        bundle.putStringArray("args", ARGS);
        bundle.putString("order_by", null);

        // restartLoader is used when the loader already exists so that the new bundle takes
        // effect; initLoader would keep an existing loader with its old arguments.
        if (getLoaderManager().getLoader(STOCK_DETAIL_LOADER_ID) != null)
        {
            getLoaderManager().restartLoader(STOCK_DETAIL_LOADER_ID, bundle, this);
        }
        else
        {
            getLoaderManager().initLoader(STOCK_DETAIL_LOADER_ID, bundle, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Uses the same "timePeriod" key that onCreate reads back.
        outState.putString("timePeriod", timeSpan);

        /**
         * Persist the selected time tab in the default shared preferences.
         */
        if (radioGroupTimePicker != null)
        {
            int i = radioGroupTimePicker.getCheckedRadioButtonId();
            SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(getContext()));

            SharedPreferences.Editor editor = preferences.edit();
            // Any other id, such as -1 when nothing is checked, writes no value, and apply then
            // commits an empty edit.
            switch (i)
            {
                case R.id.day:
                    editor.putInt(SELECTED_TAB, 0);
                    break;
                case R.id.week:
                    editor.putInt(SELECTED_TAB, 1);
                    break;
                case R.id.month:
                    editor.putInt(SELECTED_TAB, 2);
                    break;
                case R.id.year:
                    editor.putInt(SELECTED_TAB, 3);
                    break;
            }

            editor.apply();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup con, Bundle savedInstanceState)
    {
        // The base class supplies the root layout; container is an inherited field that
        // stock_details is inflated into.
        View root = super.onCreateView(inflater, con, savedInstanceState);

        container = root.findViewById(R.id.container);

        prepAndLoadTickerData();

        // Because a parent is given, the layout is attached to container and v is container
        // itself, so the lookups below search the attached layout.
        View v = inflater.inflate(R.layout.stock_details, container);

        scrollView = v.findViewById(R.id.scrollView);
        dfp_layout = v.findViewById(R.id.dfp_ad_holder);
        imageView = v.findViewById(R.id.imageView);
        TextView ticker_title = v.findViewById(R.id.title);
        ticker_subtitle = v.findViewById(R.id.subtitle);
        ticker_title.setText(mTicker);
        ticker_title.setTypeface(Typeface.DEFAULT_BOLD);
        nums = v.findViewById(R.id.title_numbers);
        change = v.findViewById(R.id.title_change);
        table_title = v.findViewById(R.id.table_title);
        indicator = v.findViewById(R.id.indicator);

        radioGroupTimePicker = v.findViewById(R.id.chart_buttons_group);

        // The adapter starts with empty lists; each load swaps in new lists through resetData.
        gridAdapter = new GridAdapter(getContext(), new ArrayList<String>(), new ArrayList<String>());
        CNNMoneyGridView gridView = v.findViewById(R.id.gridTickerDetails);
        gridView.setAdapter(gridAdapter);

        // Maps the checked button to timeSpan and asks the chart to rebuild; an unknown id such as
        // -1 from clearCheck leaves timeSpan as it is but still triggers the rebuild.
        radioGroupTimePicker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                Bundle b = new Bundle();
                b.putString("ticker", mTicker);

                // For example, checking R.id.month sets timeSpan to "month" before the chart
                // fragment's buildChart("month") is called.
                switch (checkedId)
                {
                    case R.id.day:
                        timeSpan = "day";
                        break;
                    case R.id.week:
                        timeSpan = "week";
                        break;
                    case R.id.month:
                        timeSpan = "month";
                        break;
                    case R.id.year:
                        timeSpan = "year";
                        break;
                }

                // On first creation the chart fragment is only added afterwards by buildFragment,
                // so calls made during setup find no chart and do nothing.
                refreshNestedChartFragment();
            }
        });

        // Clearing first makes the following check fire the listener even when the button was
        // already checked, so the tab matching the current timeSpan is selected on view creation.
        radioGroupTimePicker.clearCheck();
        radioGroupTimePicker.check(timeSpanButtonId());

        // The chart fragment gets the same arguments, so it sees the same ticker and time period.
        buildFragment(getArguments());

        // Needs scrollView and imageView, so it must run after the lookups above.
        setUpScrollView();

        return root;
    }

    /**
     * Returns the button id for timeSpan; any other value, including "day" or null, selects the
     * group's first child view.
     */
    private int timeSpanButtonId()
    {
        if ("week".equals(timeSpan)) return R.id.week;
        if ("month".equals(timeSpan)) return R.id.month;
        if ("year".equals(timeSpan)) return R.id.year;
        return radioGroupTimePicker.getChildAt(0).getId();
    }

    /**
     * Does nothing until the chart fragment has been added under CHART_TAG.
     */
    private void refreshNestedChartFragment()
    {
        CNNMoneyUIStockChartFragment f = (CNNMoneyUIStockChartFragment) getChildFragmentManager().findFragmentByTag(CHART_TAG);
        if (f != null)
        {
            f.buildChart(timeSpan);
        }
    }

    /**
     * The null check keeps a chart restored by the child fragment manager after re-creation from
     * being joined by a second chart in nested_container.
     */
    private void buildFragment(Bundle b)
    {
        if (getChildFragmentManager().findFragmentByTag(CHART_TAG) == null)
        {
            getChildFragmentManager().beginTransaction()
                                     .replace(R.id.nested_container, CNNMoneyUIStockChartFragment.newInstance(b), CHART_TAG)
                                     .commit();
        }
    }

    /**
     * Copies the cursor rows into tickerData, choosing between primary and fallback columns, then
     * fills the grid and headline; with no rows it requests fresh data and hides the table title,
     * and in both cases it refreshes again when the stream is due for an update.
     */
    private void updateStockDetails(Cursor cursor)
    {
        if (cursor != null && cursor.getCount() > 0)
        {
            // Each row overwrites the same tickerData fields, so after the loop the holder
            // reflects the last row.
            while (cursor.moveToNext())
            {
                tickerData.setTicker(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTicker())));
                tickerData.setChangePct(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChangePct())));
                tickerData.setValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnValue())));
                tickerData.setPrevClose(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnPrevclose())));
                tickerData.setCompanyName(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnCompanyName())));
                tickerData.setChange(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnChange())));

                /**
                 *  The days-range column holds the range as "low-high".
                 *  When it is missing, the separate high and low columns are used.
                 */
                String fullRange = cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrDaysRange()));
                String high, low;

                // A range of "12.5-13.1" gives low "12.5" and high "13.1". Only a dash after a digit
                // separates, so a negative low or high keeps its sign; a value without exactly two
                // parts uses the separate columns.
                String[] tokens = fullRange != null ? fullRange.split("(?<=\\d)\\s*-") : new String[0];

                if (tokens.length == 2)
                {
                    low = tokens[0];
                    high = tokens[1];
                }
                else
                {
                    // These are the same high and low columns that later serve as fallbacks for
                    // the 52-week values.
                    high = cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnHigh()));
                    low = cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnLow()));
                }

                /**
                 * If the volume column is null, the today volume column is used instead.
                 */
                String volume = cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnVolume()));

                // Only null triggers the fallback; an empty string in the volume column is kept.
                if (volume == null)
                {
                    volume = cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrVolume()));
                }

                // A volume of "0" is shown as empty.
                if ("0".equalsIgnoreCase(volume))
                {
                    volume = "";
                }

                // chooseValue falls back only on null, so an empty or "--" primary is kept, turns
                // into null in the getter and drops out of the grid.
                tickerData.setOpen(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnOpen())),
                                               cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrTodayOpen()))));

                tickerData.setHigh(high);

                tickerData.setLow(low);

                // The 52-week high and low fall back to the raw day high and low columns, not to
                // the values parsed from the range.
                tickerData.setYear_high(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumn52weekhigh())),
                                                    cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnHigh()))));
                tickerData.setYear_low(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumn52weeklow())),
                                                   cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnLow()))));

                tickerData.setVolume(volume);

                // There is no second column for the 90-day average, so a null becomes "", which
                // validData later leaves out of the grid.
                tickerData.setNinety_day_avg(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnVolume90d())), ""));

                tickerData.setMarket_cap(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnMarketcap())),
                                                     cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrMarketCap()))));
                tickerData.setPe_ratio(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnPeratio())),
                                                   cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnGwPeRatio()))));
                tickerData.setDiv_yield(chooseValue(cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnDivyield())),
                                                    cursor.getString(cursor.getColumnIndex(MarketsStockTable.getColumnTodaytrDividentYield()))));
            }

            // set title
            if (getActivity() != null)
            {
                // The toolbar title is set only when the host is a StockDetailActivity; the
                // company name may be null if it was empty or "--".
                if (getActivity() instanceof StockDetailActivity)
                {
                    StockDetailActivity parentActivity = (StockDetailActivity) getActivity();
                    parentActivity.setToolbarTitle(tickerData.getCompanyName());
                }
            }

            // Labels and values come from the same checks in the same order, so index i in both
            // lists describes the same statistic.
            gridAdapter.resetData(tickerData.getTickerLabels(), tickerData.getTickerValues());

            updateVisuals();
        }
        else
        {
            // to be safe, we request our async data if we cannot find the ticker
            refreshData();

            /**
             * No rows for this ticker: hide the table title.
             */

            table_title.setVisibility(View.GONE);
        }

        // re-request the data when the stream is due for an update
        if (CNNMoneyRefreshFactory.doesStreamRequiresUpdate(getContext()) )
        {
            // This check runs whether or not rows were found.
            refreshData();
        }
    }

    /**
     * Returns the primary value, or the secondary one when the primary is null.
     */
    private String chooseValue(String primary, String secondary)
    {
        return primary != null ? primary : secondary;
    }

    /**
     * Decides up or down from changePct, then fills the price, the percentage, the arrow and the
     * colours; a missing changePct shows a toast and finishes the host activity, and the method
     * then carries on with pos still true.
     */
    private void updateVisuals()
    {
        Log.d(TAG, "ticker - change: " + tickerData.getChange());

        boolean pos = true;

        String _v = tickerData.getChangePct();
        if (_v != null)
        {
            // Commas are stripped first, so "-1,234.5" parses as -1234.5 and gives the down arrow
            // and the orange colour.
            if (Double.valueOf(_v.replace(",", "")) < 0)
            {
                pos = false;
            }
        }
        else
        {
            CharSequence text = "no data available: " + tickerData.getTicker();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
            toast.show();
            getActivity().finish();
        }

        if (tickerData.getValue() != null)
        {
            // Commas are removed so that "1,234.56" parses as 1234.56.
            String value = tickerData.getValue().replace(",", "");

            String sign;
            // pos stays true for a change of exactly zero, so zero gets the up arrow and a "+"
            // sign.
            if (pos)
            {
                sign = "+";
                indicator.setBackgroundResource(R.drawable.tri_up);
                change.setTextColor(ResourcesCompat.getColor(getResources(), R.color.chart_color, null));
            }
            else
            {
                sign = "";
                indicator.setBackgroundResource(R.drawable.tri_down);
                change.setTextColor(ResourcesCompat.getColor(getResources(), R.color.market_orange, null));
            }

            // The trailing " / " separates the price from the percentage shown in the change view.
            nums.setText(CNNMoneyTextUtils.changeValueString(Double.parseDouble(value) * 100 / 100) + " / ");
            nums.setTextSize(20f);
            change.setTextSize(20f);

            // Only show the percentage when changePct has a value, so a lone "%" is never displayed.
            if (tickerData.getChangePct() != null && !(tickerData.getChangePct().length() <= 0))
            {
                change.setText((sign + CNNMoneyTextUtils.changeValueString(Double.parseDouble(tickerData.getChangePct()) * 100 / 100) + "% "));
            }

            nums.setTextColor(ResourcesCompat.getColor(getResources(), R.color.chart_dark_gray, null));
            ticker_subtitle.setText((tickerData.getCompanyName()));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        // The loader is given the bundle built in prepAndLoadTickerData.
        return new StreamsCursorLoader(getActivity(), bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Cursors from any other loader are ignored.
        if (loader.getId() == STOCK_DETAIL_LOADER_ID)
        {
            updateStockDetails(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (loader.getId() == STOCK_DETAIL_LOADER_ID)
        {
        }
    }

    /**
     * Public logic for refresh
     */
    public void refreshData()
    {
        Log.d(TAG, "will attempt to refresh Market Data");

        // A refresh is requested only when the application reports a connection; getActivity()
        // must be attached at this point.
        if ( ((CNNMoneyStreamApplication) (getActivity().getApplication())).areWeOnline() )
        {
            CNNMoneyStreamImmediateService.refreshStocksData(getActivity(), mTicker, 0);
        }
    }

    /**
     * Shows one grid cell per statistic from two parallel lists; the cell count follows the values
     * list.
     */
    public class GridAdapter extends BaseAdapter
    {
        private Context mContext;

        private List<String> lstLabels;
        private List<String> lstValues;

        public GridAdapter(Context mContext, List<String> labels, List<String> values)
        {
            this.mContext = mContext;
            this.lstLabels = labels;
            this.lstValues = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each cell is built from grid_ticker_detail and shows the label and value at the same
            // position in the two lists.
            View v = inflater.inflate(R.layout.grid_ticker_detail, null);

            CondensedRegularTextView label = v.findViewById(R.id.tickerLabel);
            CondensedRegularTextView value = v.findViewById(R.id.tickerValue);

            label.setText(lstLabels.get(position));
            value.setText(lstValues.get(position));

            return v;
        }

        @Override
        public int getCount()
        {
            // A null values list gives zero cells.
            return lstValues != null ? lstValues.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Takes the given lists as they are and has the grid redraw through notifyDataSetChanged.
         */
        public void resetData(List<String> labels, List<String> values)
        {
            lstLabels = labels;
            lstValues = values;

            notifyDataSetChanged();
        }
    }

    /**
     * Uses imageView as the probe: getHitRect fills the rectangle, getLocalVisibleRect replaces it
     * with the image's visible part, and the result is true only when that part is at least the
     * image's full height, so an image 250 pixels high with 100 visible counts as not visible.
     */
    public boolean isVisibleDFPAd() {
        boolean isView = false;
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (imageView.getLocalVisibleRect(scrollBounds) && scrollBounds.height() >= imageView.getHeight()) {
            isView = true;
            Log.i(TAG, "Visible");
        } else {
            Log.i(TAG, "Not Visible");
        }
        return isView;
    }

    public void handleDFPAdLoading() {

        // Skips the work when the holder is missing or an ad is already in place.
        if(dfp_layout != null && !isAdLoaded){
            try{
            DFPHandler mDFPhandler = new DFPHandler(getActivity());
            Bundle b = new Bundle();

            b.putString(" adUnit", "/YOUR_DFP_NETWORK_CODE/CNNMoney/money_stream/markets");
            b.putString("pos", "ns_atf_01");
            b.putString("mStream", "market_quote");
            // The request asks the handler for a 300 by 250 ad view.
            b.putInt("width", 300);
            b.putInt("height", 250);

            PublisherAdView dfpAd = mDFPhandler.getDFPAdView(b);

            if (dfpAd != null) {
                // isAdLoaded is set only when a view came back, so a null ad lets a later scroll
                // event try again.
                isAdLoaded = true;
                dfp_layout.addView(dfpAd);
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setUpScrollView() {

        // Loads the ad at once if the probe image is already fully visible; otherwise it waits for
        // a scroll that brings it fully into view.
        if (!isVisibleDFPAd()) {
                // This listener stays registered; once the ad has been added, isAdLoaded makes
                // later calls return without adding anything.
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        Log.i(TAG, "Scroll   " + scrollView.getScrollY());
                        if (isVisibleDFPAd()) {
                            handleDFPAdLoading();
                        }
                    }
                });
        } else {
            handleDFPAdLoading();
        }

        // With FOCUS_BEFORE_DESCENDANTS the scroll view is offered focus before its children.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Holds the quote fields as strings; each getter passes its field through validateString, so
     * "" and "--" come back as null.
     */
    private static class TickerData
    {
        private String ticker, value, change, changePct, companyName, prevClose;
        private String high, low;
        private String ninety_day_avg, market_cap, volume;
        private String year_high, year_low, pe_ratio, div_yield;
        private String open;

        public String getCompanyName()
        {
            return validateString(companyName);
        }

        public void setCompanyName(String companyName)
        {
            this.companyName = companyName;
        }

        public String getPrevClose()
        {
            return validateString(prevClose);
        }

        public void setPrevClose(String prevClose)
        {
            this.prevClose = prevClose;
        }

        public String getTicker()
        {
            return validateString(ticker);
        }

        public void setTicker(String ticker)
        {
            this.ticker = ticker;
        }

        public String getValue()
        {
            return validateString(value);
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getChange()
        {
            return validateString(change);
        }

        public void setChange(String change)
        {
            this.change = change;
        }

        public String getChangePct()
        {
            return validateString(changePct);
        }

        public void setChangePct(String changePct)
        {
            this.changePct = changePct;
        }

        public String getHigh()
        {
            return validateString(high);
        }

        public void setHigh(String high)
        {
            this.high = high;
        }

        public String getLow()
        {
            return validateString(low);
        }

        public void setLow(String low)
        {
            this.low = low;
        }

        public String getNinety_day_avg()
        {
            return validateString(ninety_day_avg);
        }

        public void setNinety_day_avg(String ninety_day_avg)
        {
            this.ninety_day_avg = ninety_day_avg;
        }

        public String getOpen()
        {
            return validateString(open);
        }

        public void setOpen(String open)
        {
            this.open = open;
        }

        public String getMarket_cap()
        {
            return validateString(market_cap);
        }

        public void setMarket_cap(String market_cap)
        {
            this.market_cap = market_cap;
        }

        public String getYear_high()
        {
            return validateString(year_high);
        }

        public void setYear_high(String year_high)
        {
            this.year_high = year_high;
        }

        public String getYear_low()
        {
            return validateString(year_low);
        }

        public void setYear_low(String year_low)
        {
            this.year_low = year_low;
        }

        public String getVolume()
        {
            return validateString(volume);
        }

        public void setVolume(String volume)
        {
            this.volume = volume;
        }

        public String getPe_ratio()
        {
            return validateString(pe_ratio);
        }

        public void setPe_ratio(String pe_ratio)
        {
            this.pe_ratio = pe_ratio;
        }

        public String getDiv_yield()
        {
            return validateString(div_yield);
        }

        public void setDiv_yield(String div_yield)
        {
            this.div_yield = div_yield;
        }

        // build UI from available data
        public List<String> getTickerValues()
        {
            List<String> lst = new ArrayList<>();

            if (validData(getOpen()))
                lst.add(getOpen());

            if (validData(getVolume()))
                lst.add(getVolume());

            if (validData(getHigh()))
                lst.add(getHigh());

            if (validData(getNinety_day_avg()))
                lst.add(getNinety_day_avg());

            if (validData(getLow()))
                lst.add(getLow());

            if (validData(getMarket_cap()))
                lst.add(getMarket_cap());

            if (validData(getYear_high()))
                lst.add(getYear_high());

            if (validData(getPe_ratio()))
                lst.add(getPe_ratio());

            if (validData(getYear_low()))
                lst.add(getYear_low());

            if (validData(getDiv_yield()))
                lst.add(getDiv_yield());

            return lst;
        }

        /**
         * Must use the same checks in the same order as getTickerValues, or the labels and values
         * will stop lining up.
         */
        public List<String> getTickerLabels()
        {
            List<String> lst = new ArrayList<>();

            if (validData(getOpen()))
                lst.add("OPEN");

            if (validData(getVolume()))
                lst.add("VOLUME");

            if (validData(getHigh()))
                lst.add("HIGH");

            if (validData(getNinety_day_avg()))
                lst.add("AVG VOLUME");

            if (validData(getLow()))
                lst.add("LOW");

            if (validData(getMarket_cap()))
                lst.add("MARKET CAP");

            if (validData(getYear_high()))
                lst.add("52 WK HIGH");

            if (validData(getPe_ratio()))
                lst.add("P/E RATIO");

            if (validData(getYear_low()))
                lst.add("52 WK LOW");

            if (validData(getDiv_yield()))
                lst.add("DIV/YIELD");

            return lst;
        }

        /**
         * Rejects null and blank text, so "  " is treated as missing.
         */
        private boolean validData(String value)
        {
            return value != null && value.trim().length() > 0;
        }

        private String validateString(String v)
        {
            // Maps the "--" placeholder and the empty string to null; it does not trim, so " "
            // passes here and is rejected later only by validData.
            if (v == null || v.equalsIgnoreCase("") || v.equalsIgnoreCase("--"))
            {
                return null;
            }
            else
            {
                return v;
            }
        }
    }
}
