/*
 * Builds a card listing followed market symbols as a nested vertical list of ticker rows. The
 * constructor inflates the section layout into a new CardView and attaches an adapter that starts
 * empty. Each onBindViewHolder re-fetches the rows from the host activity's streams helper and
 * trims them to the configured row count unless setFull(true) was called. It then refreshes each
 * row's watchlist data and hands the rows to the adapter. A tap on a row goes from the inner
 * adapter through handleCardClick to the listener captured at bind, so the host context must be
 * both that listener and the tracking activity.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularButton;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

import java.util.Arrays;

/**
 * "My Markets" card: the followed symbols with live quotes, re-read from the followed streams on
 * every bind. The short form shows the first rows and a "see all" link; the full form shows all.
 * With no symbol it shows an add button.
 */
public class MyMarketStreamSectionContainerCard extends BaseViewHolder {

    private static final String TAG = MyMarketStreamSectionContainerCard.class.getSimpleName();

    private CondensedRegularTextView nameTxtView;
    private CondensedRegularTextView seeAllTxtView;
    private CondensedRegularButton addButton;
    private RecyclerView mRecyclerView;
    private MyMarketRecyclerAdapter mAdapter;
    private OnFragmentCardInteractionListener mListener;
    /**
     * Only the next bind reads this; when true every followed symbol is listed and the see-all
     * link stays hidden.
     */
    private boolean isFull = false;

    public MyMarketStreamSectionContainerCard(ViewGroup parent) {
        // The item view is a fresh CardView built here, so the inflated layout is added to it at
        // the end of the constructor instead of being passed in.
        super(new CardView(parent.getContext()), parent.getContext());

        View container = View.inflate(getContext(), R.layout.card_my_market_section_container, null);

        nameTxtView = (CondensedRegularTextView) container.findViewById(R.id.name);
        seeAllTxtView = (CondensedRegularTextView) container.findViewById(R.id.see_more);
        addButton = (CondensedRegularButton) container.findViewById(R.id.action_add_streams);
        mRecyclerView = (RecyclerView) container.findViewById(R.id.market_card_recycler);

        // Starts with an empty array so the list can be attached before any bind; resetData
        // replaces the data on each bind.
        mAdapter = new MyMarketRecyclerAdapter(new GenericCard[0]);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), R.drawable.line_divider_dark));

        // getDimension returns pixels as a float and the cast truncates, so 12.6 becomes 12; the
        // same margin is then set on all four sides.
        int margin = (int) getContext().getResources().getDimension(R.dimen.article_card_margin);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(margin, margin, margin, margin);
        itemView.setLayoutParams(linearParams);

        ((CardView) itemView).addView(container);
    }

    /**
     * Takes effect only on the next onBindViewHolder, so call it before binding.
     */
    public void setFull(boolean full) {
        isFull = full;
    }

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);

        // The context is read again on each bind; a host that is not the listener fails here,
        // before any view changes.
        if (getContext() instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
        }

        if (!TextUtils.isEmpty(card.getMarketSectionName())) {
            nameTxtView.setText(card.getMarketSectionName());
        }

        // The same context is cast to the tracking activity as well; a host that implements only
        // the listener throws ClassCastException here.
        final CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getContext();
        BaseCard[] all = activity.getmMyStreamsHelper().fetchMyListAsCardsForMarkets();
        int max = getContext().getResources().getInteger(R.integer.my_market_card_rows);
        // With max 3 and 5 followed symbols, the short form gets the first 3 and the full form all
        // 5; with 2 symbols both forms get 2. Arrays.copyOf keeps the order.
        BaseCard[] rows = isFull || all.length <= max ? all : Arrays.copyOf(all, max);

        // Quotes are refreshed only for the rows that will be shown, and before the adapter draws
        // them.
        for (BaseCard row : rows) {
            row.refreshMyWatchlistData(getContext());
        }
        mAdapter.resetData(rows);

        // Tested against all, not rows, so the add button appears only when nothing is followed at
        // all.
        addButton.setVisibility(all.length == 0 ? View.VISIBLE : View.GONE);
        // Each bind installs a new listener that captures this bind's activity.
        InstrumentationCallbacks.setOnClickListenerCalled(addButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.handleAddSymbolClick();
            }
        });

        // Shown only when rows were trimmed: 3 of 5 shows it, and 5 of 5 hides it.
        seeAllTxtView.setVisibility(rows.length < all.length ? View.VISIBLE : View.GONE);
        InstrumentationCallbacks.setOnClickListenerCalled(seeAllTxtView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the section card bound here, not any row card.
                activity.startMyMarketsActivity(card);
            }
        });
    }

    /**
     * Does nothing until a bind has set the listener.
     */
    private void handleCardClick(BaseCard card) {
        if (mListener != null) {
            mListener.onFragmentCardInteraction(card);
        }
    }

    /**
     * An inner class, so row clicks can reach the outer card's listener.
     */
    private class MyMarketRecyclerAdapter extends BaseRecyclerViewAdapter {

        MyMarketRecyclerAdapter(BaseCard[] data) {
            super(data);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row gets the same ticker holder; viewType is not used.
            return new StreamTickerCard(parent, true);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // mDataset is the array last passed to resetData.
            final BaseCard card = mDataset[position];
            holder.onBindViewHolder(card);
            // A recycled holder gets a new listener on each bind, so a tap reports the card now at
            // that position.
            InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCardClick(card);
                }
            });
        }
    }
}
