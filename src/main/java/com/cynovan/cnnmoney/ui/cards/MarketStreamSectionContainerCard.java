/*
 * Shows one market section as a titled vertical list nested inside a CardView. Each bind reads the
 * section id and name from the card and queries the stream card store synchronously for rows whose
 * stream column equals that id. The result goes to an inner adapter, which creates an ad holder
 * for dfp_ad and a ticker holder for every other type. Row clicks go to the hosting context, which
 * must implement OnFragmentCardInteractionListener or binding throws.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

public class MarketStreamSectionContainerCard extends BaseViewHolder {

    private static final String TAG = MarketStreamSectionContainerCard.class.getSimpleName();

    private View container;
    private CondensedRegularTextView nameTxtView;
    private RecyclerView mRecyclerView;
    private MarketSectionRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String cardUid;

    private String sectionId;
    private OnFragmentCardInteractionListener mListener;
    private BaseCard[] set;

    public MarketStreamSectionContainerCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());

        // This local variable shadows the field but refers to the same CardView.
        View itemView = this.itemView;

        // Inflated with no root; it is added to the CardView only after the margins are set.
        container = View.inflate(getContext(), R.layout.card_market_section_container, null);

        nameTxtView = (CondensedRegularTextView) container.findViewById(R.id.name);
        mRecyclerView = (RecyclerView) container.findViewById(R.id.market_card_recycler);

        // An empty adapter is set so the list has one before the first bind.
        mAdapter = new MarketSectionRecyclerAdapter(new GenericCard[0]);
        mRecyclerView.setAdapter(mAdapter);

        SimpleDividerItemDecoration sep = new SimpleDividerItemDecoration(getContext(), R.drawable.line_divider_dark);
        mRecyclerView.addItemDecoration(sep);

        //  setup card layout
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins((int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin));

        itemView.setLayoutParams(linearParams);

        ((CardView) this.itemView).addView(container);

        setRecyclerViewLayoutManager();
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        sectionId = card.getMarketSectionId();

        nameTxtView.setText(card.getMarketSectionName());

        // Cards are loaded before the listener check, so the list is already filled when that
        // check throws.
        prepAndLoadCards(card);

        if (getContext() instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    private void prepAndLoadCards(BaseCard card) {

        Log.d(TAG, "will load section cards: " + card.getMarketSectionName() + " : " + card.getMarketSectionId());

        // The single placeholder is bound to ARGS[0], the section id, so only that section's cards
        // match.
        final String WHERE = StreamCardTable.getColumnStream() + "=? ";
        final String[] ARGS = new String[] { card.getMarketSectionId() };

        Bundle bundle = new Bundle();

        bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE);
        bundle.putStringArray("projection", StreamCardTable.getProjection());
        bundle.putString("where", WHERE);
        bundle.putStringArray("args", ARGS);
        bundle.putString("order_by", null);

        // This is a synchronous query on the binding thread; an empty or null result empties the
        // list, so a recycled holder does not keep the previous section's cards.
        set = CNNMoneyStreamImmediateService.getMarketCardsForBundle(getContext(), bundle);

        mAdapter.resetData(set != null ? set : new GenericCard[0], false);
    }

    /**
     * Re-applies the last loaded set; a null or empty set leaves the adapter's current rows in
     * place.
     */
    private void updateCardsonChange() {
        if (set != null && set.length > 0) {
            mAdapter.resetData(set, false);
        }
    }

    /**
     * A click before the first bind, when mListener is still null, is dropped.
     */
    private void handleCardClick(BaseCard card) {
        if (mListener != null) {
            mListener.onFragmentCardInteraction(card);
        }
    }

    /**
     * The scroll position is kept only if the current manager is exactly a LinearLayoutManager,
     * because the getClass check rejects subclasses. In the constructor no manager is set yet, so
     * the list starts at position 0.
     */
    private void setRecyclerViewLayoutManager() {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager().getClass() == LinearLayoutManager.class) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Adapter for the cards of one market section.
     */
    private class MarketSectionRecyclerAdapter extends BaseRecyclerViewAdapter {
        /**
         * Overwritten on every create call, so it only holds the type of the last holder created.
         */
        private CNNMoneyStreamConfiguration.CARD_TYPE cardType;

        public MarketSectionRecyclerAdapter(GenericCard[] data) {
            super(data);
        }

        /**
         * The array reference is swapped in, not copied. requestLayout plus notifyDataSetChanged
         * then rebind every row of the nested list.
         */
        void resetData(BaseCard[] data, boolean draggable) {
            this.mDataset = data;
            mRecyclerView.requestLayout();

            super.notifyDataSetChanged();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // dfp_ad gets a DFPAdCard; market_index and every other type get a StreamTickerCard.
            cardType = CNNMoneyStreamConfiguration.CARD_TYPE.fromInt(viewType);
            BaseViewHolder viewHolder;
            switch (cardType) {
                case market_index:
                    viewHolder = new StreamTickerCard(parent, true);
                    break;
                case dfp_ad:
                    viewHolder = new DFPAdCard(parent);
                    break;
                default:
                    viewHolder = new StreamTickerCard(parent, true);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final BaseCard card = (BaseCard) mDataset[position];
            // A null entry skips both binding and the click setup, so a recycled holder keeps its
            // previous content and click handler.
            if (card != null) {
                holder.onBindViewHolder(card);
                // A new listener is made on each bind and captures this row's card, so the click
                // reports the card at this position.
                InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleCardClick(card);
                    }
                });
            }
        }
    }
}
