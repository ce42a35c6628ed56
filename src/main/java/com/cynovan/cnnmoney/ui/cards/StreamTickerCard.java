/*
 * Shows one market quote (label, change value, change percent, total and a direction triangle) in
 * a list row. Rows either sit inside a `CardView` with margins or use the bare layout with zero
 * margins. When the card carries a multi-quote data set, `onBindViewHolder` draws the first entry
 * directly. Otherwise it starts a `MarketDataWorker` that queries the market stock table by ticker
 * and calls back `OnMarketDataChanged`. That callback stores the result and draws it through
 * `updateTickerCardDisplay`. `ticker`, `dataObj` and `isDataAvailable` persist on the recycled
 * holder. A later bind with the same ticker redraws from the cached `dataObj` instead of querying
 * again. The worker is detached and dropped when the view leaves the window.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.ui.interfaces.OnMarketDataAvailable;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyTextUtils;
import com.cynovan.cnnmoney.utils.MStreamMarketUtil.MarketDataObject;
import com.cynovan.cnnmoney.utils.MStreamMarketUtil.MarketDataWorker;

public class StreamTickerCard extends BaseViewHolder implements OnMarketDataAvailable{

    private static final String TAG = StreamTickerCard.class.getSimpleName();
    private TextView title, subTitle, value, percent, total, separator;
    private ImageView indicator;
    private View overlay;
    private View indicatorTop;
    private String ticker, uid, url;
    /**
     * Set to true only at the end of `updateTickerCardDisplay` and never cleared here. Once set,
     * later binds without a data set take the cached-data branch.
     */
    private boolean isDataAvailable;
    /**
     * The latest result from the worker. The callback stores it even when it is null, but only
     * draws a non-null result.
     */
    private MarketDataObject dataObj;
    /**
     * Created by `prepMarketDataWorker` and released in `onViewDetachedFromWindow`, so each
     * attach-and-bind cycle starts a new one.
     */
    private MarketDataWorker marketDataWorker;
    /**
     * Copied from the data set's session flag on each bind that has a data set.
     */
    private boolean isInSession;
    private boolean isFurtherInfo = false;

    public StreamTickerCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());

        // Inflate the content part of the card
        View view = ViewGroup.inflate(parent.getContext(),R.layout.card_stream_ticker, null);
        ((CardView) itemView).addView(view);

        init(false);
    }

    /**
     * With `nocard` the content layout itself becomes the item view, without a `CardView`, and
     * `init` gives it zero margins.
     */
    public StreamTickerCard(ViewGroup parent, boolean nocard) {
        super(ViewGroup.inflate(parent.getContext(),R.layout.card_stream_ticker, null),  parent.getContext());

        init(nocard);
    }

    /**
     * Shared by both constructors. In the `CardView` case the lookups find the views inside the
     * inflated content added as its child.
     */
    private void init(boolean nocard){
        title         = (TextView)  itemView.findViewById(R.id.title);
        subTitle         = (TextView)  itemView.findViewById(R.id.subtitle);
        value         = (TextView)  itemView.findViewById(R.id.market_value);
        percent       = (TextView)  itemView.findViewById(R.id.market_percent);
        total         = (TextView)  itemView.findViewById(R.id.market_total);
        indicator     = (ImageView) itemView.findViewById(R.id.indicator);
        indicatorTop  = itemView.findViewById(R.id.indicator_top);
        separator    = (TextView) itemView.findViewById(R.id.separator);
        overlay       = itemView.findViewById(R.id.overlay);

        // For example, `nocard` = false gives `article_card_margin` on every side, while true
        // gives 0.
        int margin = nocard? 0 : (int) getContext().getResources().getDimension(R.dimen.article_card_margin);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(margin, margin, margin, margin);
        itemView.setLayoutParams(linearParams);
    }

    @Override
    public void onBindViewHolder(BaseCard cardObj) {
        super.onBindViewHolder(cardObj);

        ticker = cardObj.getTicker();
        this.uid = cardObj.getUid();
        this.url = cardObj.getUrl();

        MarketDataSetObj[] data = cardObj.fetchOrFillMarketMultiQuoteDataSet(getContext());

        if (data != null && data.length > 0 ) {

            // Only the first entry of the multi-quote set is shown; any further entries are
            // ignored.
            MarketDataSetObj marketDataSetObj = data[0];

            if(marketDataSetObj != null) {
                title.setText(marketDataSetObj.getMarketLabel());
                title.setTypeface(Typeface.DEFAULT_BOLD);
                // Colors, typeface and overlay are reset on every bind because the holder may
                // still carry a previous card's styling.
                title.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.greyish_brown, null));
                ticker = marketDataSetObj.getMarketTickerSymbol();
                separator.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.chart_light_gray, null));
                total.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.moneystream_dark_grey, null));

                overlay.setBackgroundResource(R.color.transparent);

                this.isInSession = marketDataSetObj.isMarketIsInSession();

                this.isFurtherInfo = marketDataSetObj.isMarketHasMoreDetails();

                // Change direction arrives as the text "0", "1" or "-1". "0" sets the neutral icon
                // without changing its visibility. Any other string leaves the indicator and
                // colors as a previous bind set them.
                if (marketDataSetObj.getMarketChangeDirection().equalsIgnoreCase("0")) {
                    indicator.setBackgroundResource(R.drawable.ic_market_neutral);
                    value.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_dark_grey, null));
                    percent.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_dark_grey, null));
                } else if (marketDataSetObj.getMarketChangeDirection().equalsIgnoreCase("1")) {
                    indicator.setBackgroundResource(R.drawable.tri_up);
                    indicator.setVisibility(View.VISIBLE);
                    value.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_positive, null));
                    percent.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_positive, null));
                } else if (marketDataSetObj.getMarketChangeDirection().equalsIgnoreCase("-1")) {
                    indicator.setBackgroundResource(R.drawable.tri_down);
                    indicator.setVisibility(View.VISIBLE);
                    value.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_negative, null));
                    percent.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                            R.color.moneystream_negative, null));
                }
                value.setText(marketDataSetObj.getMarketChangeValueFormatted());
                // The formatted change gets a percent sign, e.g. a change that `changeValueString`
                // renders as "1.25" shows as "1.25%".
                percent.setText(CNNMoneyTextUtils.changeValueString(marketDataSetObj.getMarketChangeFormatted()) +"%");
                total.setText(marketDataSetObj.getMarketValue());
                // The overlay was reset to transparent above, so only out-of-session quotes get
                // the closed tint.
                if (!marketDataSetObj.isMarketIsInSession())
                    overlay.setBackgroundResource(R.color.market_closed_overlay);

                Log.d(TAG, " stream ticker card subtitle: " + marketDataSetObj.getMarketSubtitle());

                subTitle.setVisibility(View.GONE);

                // The subtitle stays hidden when the source value is the literal text "null".
                if (!marketDataSetObj.getMarketSubtitle().equalsIgnoreCase("null")) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(marketDataSetObj.getMarketSubtitle());
                }

                // Rows without more details are made both unclickable and disabled, so taps do
                // nothing.
                if (!marketDataSetObj.isMarketHasMoreDetails()) {

                    itemView.setClickable(false);
                    itemView.setEnabled(false);

                } else {

                    itemView.setClickable(true);
                    itemView.setEnabled(true);

                }

                if (!marketDataSetObj.isMarketIsInSession()) {
                    itemView.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.moneystream_inactive, null));
                } else {
                    itemView.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.white, null));
                }
            }
        }else if (!isDataAvailable) {
            ticker = cardObj.getTicker();
            if(ticker != null && !ticker.isEmpty()) prepMarketDataWorker();

        } else {

            if (dataObj.getTicker().equals(ticker))
                updateTickerCardDisplay();
            else
                if(ticker != null && !ticker.isEmpty()) prepMarketDataWorker();

        }
    }

    private void updateTickerCardDisplay() {

        // Show title card & subtitle card
        title.setText(dataObj.getTicker());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.greyish_brown, null));

        if(dataObj.getCompanyName() != null && !dataObj.getCompanyName().isEmpty()  && !dataObj.getCompanyName().equalsIgnoreCase("null"))
            subTitle.setText(dataObj.getCompanyName());
        else
            subTitle.setText("");

        total.setText(dataObj.getValue());

        ticker = dataObj.getTicker();

        // An empty or "--" change percent counts as missing. Then the change value and percent
        // texts are not updated; only the colors and triangle change.
        String _change = dataObj.getChangePercent();

        if (_change.equalsIgnoreCase("") || _change.equalsIgnoreCase("--"))
            _change = null;

        // Any result where `isPositive` is false takes the down-triangle branch with negative
        // colors.
        if (dataObj.isPositive()) {

            indicator.setBackgroundResource(R.drawable.tri_up);
            value.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                    R.color.moneystream_positive, null));
            percent.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                    R.color.moneystream_positive, null));

            if (_change != null && _change.length() > 0) {
                value.setText(CNNMoneyTextUtils.getFormattedTickerValueChange(
                        dataObj.getChangeValue(), dataObj.isPositive() ? "1" : "0"));

                // Only "" and "--" are filtered out above, so any other non-numeric percent text
                // makes `parseDouble` throw `NumberFormatException`.
                double pct = Double.parseDouble(_change) * 100.0 / 100.0;
                percent.setText(CNNMoneyTextUtils.changeValueString(pct) +"%");
            }

        } else {

            indicator.setBackgroundResource(R.drawable.tri_down);
            value.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                    R.color.moneystream_negative, null));
            percent.setTextColor(ResourcesCompat.getColor(getContext().getResources(),
                    R.color.moneystream_negative, null));

            if (_change != null && _change.length() > 0) {
                value.setText(CNNMoneyTextUtils.getFormattedTickerValueChange(
                        dataObj.getChangeValue(), dataObj.isPositive() ? "1" : "0"));

                double pct = Double.parseDouble(_change) * 100.0 / 100.0;
                percent.setText(CNNMoneyTextUtils.changeValueString(pct) +"%");
            }
        }

        // Marks the holder as having drawn worker data, which steers later binds into the cached
        // branch.
        isDataAvailable = true;

    }

    private void prepMarketDataWorker() {

        // The ticker is bound through the `?` placeholder instead of being spliced into the
        // selection text.
        final String WHERE = MarketsStockTable.getColumnTicker() + "=? ";
        final String[] ARGS = { ticker };

        Bundle bundle = new Bundle();
        // These bundle keys carry the content URI to observe plus the projection, selection,
        // arguments and sort order for `MarketDataWorker`'s query.
        bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK);
        bundle.putStringArray("projection", MarketsStockTable.getProjection());
        bundle.putString("where", WHERE);
        bundle.putStringArray("args", ARGS);
        bundle.putString("order_by", null);

        // The worker gets this card as its `OnMarketDataAvailable` listener. The context must be a
        // `FragmentActivity`, or the cast throws `ClassCastException`.
        marketDataWorker = new MarketDataWorker(this, bundle, (FragmentActivity) getContext());
    }

    @Override
    public void OnMarketDataChanged(MarketDataObject dataObj) {
            this.dataObj  = dataObj;
            if (dataObj != null)  updateTickerCardDisplay();
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();

        // Nulling the worker after detaching it lets the next bind's worker replace it without
        // touching the old one.
        if(marketDataWorker != null) {
            marketDataWorker.onDetach();
            marketDataWorker = null;
        }
    }

    /**
     * May return the data set's ticker symbol or the worker's ticker rather than the card's own,
     * since both overwrite this field during a bind.
     */
    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
