package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

/**
 * Market summary card of a stream (server type market_list): the card title and one ticker row
 * per market that the server sent with the card, read from the market data set store by the
 * card's uid.
 */
public class MarketSummaryContainerCard extends BaseViewHolder {

    private static final String TAG = MarketSummaryContainerCard.class.getSimpleName();

    private CondensedRegularTextView nameTxtView;
    private RecyclerView mRecyclerView;
    private MarketSummaryRecyclerAdapter mAdapter;
    private OnFragmentCardInteractionListener mListener;

    public MarketSummaryContainerCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());

        View container = View.inflate(getContext(), R.layout.card_market_section_container, null);

        nameTxtView = (CondensedRegularTextView) container.findViewById(R.id.name);
        mRecyclerView = (RecyclerView) container.findViewById(R.id.market_card_recycler);

        mAdapter = new MarketSummaryRecyclerAdapter(new GenericCard[0]);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), R.drawable.line_divider_dark));

        int margin = (int) getContext().getResources().getDimension(R.dimen.article_card_margin);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(margin, margin, margin, margin);
        itemView.setLayoutParams(linearParams);

        ((CardView) itemView).addView(container);
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        if (getContext() instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
        }

        nameTxtView.setText(card.getCardTitle());

        MarketDataSetObj[] set = card.fetchOrFillMarketDataSet(getContext());
        BaseCard[] rows = new BaseCard[set == null ? 0 : set.length];
        for (int i = 0; i < rows.length; i++) {
            MarketDataSetObj obj = set[i];
            // The ticker card re-reads the data set by its card's uid and shows only the first
            // entry, so each row gets a uid without stored rows and carries its own entry.
            GenericCard row = new GenericCard(card.getUid() + ":" + i,
                    CNNMoneyStreamConfiguration.CARD_TYPE.ticker_symbol.name(), "", obj.getMarketLabel());
            row.setTicker(obj.getMarketTickerSymbol());
            row.setStream(obj.getMarketSectionId());
            row.setMarketDataSet(new MarketDataSetObj[]{obj});
            rows[i] = row;
        }
        mAdapter.resetData(rows);
    }

    private void handleCardClick(BaseCard card) {
        if (mListener != null) {
            mListener.onFragmentCardInteraction(card);
        }
    }

    private class MarketSummaryRecyclerAdapter extends BaseRecyclerViewAdapter {

        MarketSummaryRecyclerAdapter(BaseCard[] data) {
            super(data);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StreamTickerCard(parent, true);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final BaseCard card = mDataset[position];
            holder.onBindViewHolder(card);
            InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCardClick(card);
                }
            });
        }
    }
}
