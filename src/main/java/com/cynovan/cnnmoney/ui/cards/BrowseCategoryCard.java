/*
 * Shows one browse category as a titled card holding a horizontal RecyclerView of stream and
 * inner-category tiles. The constructor builds the card shell and requires the hosting context to
 * be an OnFragmentCardInteractionListener. Binding sets the title and the see-more action, which
 * opens BrowseStreamsActivity with the category's coordinates. The tile array given at
 * construction is loaded into the inner adapter on attach and cleared on detach and recycle.
 * Tapping a stream tile follows it through the hosting activity, vibrates and passes the uid to
 * the optional filter manager; inner-category taps and all long presses go to the listener.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class BrowseCategoryCard extends BaseViewHolder implements MyStreamsHelper.DataChangeListener {
    private static final String TAG = BrowseCategoryCard.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private CategoryBrowseRecyclerAdapter mAdapter;
    private CondensedRegularTextView nameTxtView;
    private CondensedRegularTextView seeMoreTxtView;
    private ChickletFilterManager filterManager;
    /**
     * Tiles for the inner list, copied into the adapter only while attached; may be null.
     */
    private BaseCard[] set;
    private RecyclerView.LayoutManager mLayoutManager;

    private OnFragmentCardInteractionListener mListener;


    /**
     * Also keeps a filter manager, which is handed to every BrowseStreamCard the inner adapter
     * creates and is given the uid of each tapped stream.
     */
    public BrowseCategoryCard(ViewGroup parent,BaseCard[] set, ChickletFilterManager filterManager) {
        this(parent, set);
        this.filterManager=filterManager;
    }

    public BrowseCategoryCard(ViewGroup parent,BaseCard[] set) {
        // itemView is a new CardView; the inflated layout is added to it below rather than used as
        // itemView itself.
        super(new CardView(parent.getContext()), parent.getContext());

		this.set = set;

        View myItemView = this.itemView;
        View innerCard = View.inflate(getContext(), R.layout.card_browse_category, null);


        mRecyclerView = (RecyclerView) innerCard.findViewById(R.id.stream_recycler);

        nameTxtView = (CondensedRegularTextView) innerCard.findViewById(R.id.name);
        seeMoreTxtView = (CondensedRegularTextView) innerCard.findViewById(R.id.see_more);

        // Starts empty; the real tiles arrive in onViewAttachedToWindow.
        mAdapter = new CategoryBrowseRecyclerAdapter(new GenericCard[0]);
        mRecyclerView.setAdapter(mAdapter);

        // Set margins on the card
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same integer resource is used for all four sides and passed to setMargins as pixels.
        linearParams.setMargins(getContext().getResources().getInteger(R.integer.category_container_card_margin),
                getContext().getResources().getInteger(R.integer.category_container_card_margin),
                getContext().getResources().getInteger(R.integer.category_container_card_margin),
                getContext().getResources().getInteger(R.integer.category_container_card_margin));
        this.itemView.setLayoutParams(linearParams);

        // We already created our own container; why not reuse it.
        ((CardView) this.itemView).addView(innerCard);

        // Checked before the cast below; the listener receives inner-category taps and long
        // presses.
        if (!(getContext() instanceof  OnFragmentCardInteractionListener)) {
            throw new RuntimeException(getContext().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mListener = (OnFragmentCardInteractionListener) getContext();

        setRecyclerViewLayoutManager();
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        nameTxtView.setText(card.getCardTitle());
        nameTxtView.setTypeface(Typeface.DEFAULT_BOLD);

        // A listener is attached only when see-more is not GONE. It captures the card bound now,
        // and a later bind replaces it.
        if (seeMoreTxtView.getVisibility() != View.GONE) {
            final BaseCard payload = card;
            InstrumentationCallbacks.setOnClickListenerCalled(seeMoreTxtView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSeeMore(payload);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Each attach reloads the full tile array; with a null set the inner list stays empty.
        if (set!=null){
            mAdapter.resetData(set);
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // Emptying the adapter while off screen leaves no tiles bound until the next attach
        // refills it.
        mAdapter.resetData(new BaseCard[0]);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        if (mAdapter != null) {
            mAdapter.resetData(new BaseCard[0]);
        }
    }

    /**
     * Passes the card's left and right coordinates and its title as extras under the keys left,
     * right and title_tag.
     */
    private void handleSeeMore(BaseCard card) {
        Log.d(TAG, " click for more info in category: " + card.getCardTitle());
        Bundle b = new Bundle();
        b.putInt("left", card.getLeftCoord());
        b.putInt("right", card.getRightCoord());
        b.putString("title_tag", card.getCardTitle());

        Intent intent = new Intent(getContext(), BrowseStreamsActivity.class);
        intent.putExtras(b);
        getContext().startActivity(intent);
    }

    @Override
    public void onUpdate(final Object sender) {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCardToggle(String uid) {
    }

    /**
     * The constructor throws before mListener could stay null, so this forwards every call.
     */
    private void handleCardClick(BaseCard card) {

        if (null != mListener) {
            mListener.onFragmentCardInteraction(card);
        }

    }

    /** A way to update the recyclerview layout manager. First, check and see if the recyclerview has a list manager at all.
     * If so, get the current position. This current position will be set to the layout manage once we reset it.
     */
    private void setRecyclerViewLayoutManager() {
        // Stays 0 on the first call from the constructor, since no layout manager exists yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager().getClass()==LinearLayoutManager.class) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Always installs a fresh horizontal, non-reversed manager, then restores the saved
        // position.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    private class CategoryBrowseRecyclerAdapter extends BaseRecyclerViewAdapter {

        public CategoryBrowseRecyclerAdapter(BaseCard[] data) {
            super(data);
        }

        @Override
        public void resetData(BaseCard[] data) {
            // After the data is replaced, a relayout of the inner list and a full change notice
            // follow, so both its size and every tile update.
            super.resetData(data);
            mRecyclerView.requestLayout();
            super.notifyDataSetChanged();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;

            // viewType is used as an ordinal of CARD_TYPE, so it must lie within the enum's range.
            CNNMoneyStreamConfiguration.CARD_TYPE cardType = CNNMoneyStreamConfiguration.CARD_TYPE.values()[viewType];
            switch (cardType) {
                case stream:
                    holder= new BrowseStreamCard(parent, filterManager);
                    break;
                case browse_inner_category:
                    holder= new BrowseInnerCategoryCard(parent);
                    break;
                // Any type other than the two handled here also gets a stream tile.
                default:
                    holder= new BrowseStreamCard(parent, filterManager);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder vh, int position) {
            final BaseCard itemCard = mDataset[position];
            // A null entry leaves the holder unbound and without click handlers.
            if (itemCard == null) {
                return;
            }
            vh.onBindViewHolder(itemCard);
            InstrumentationCallbacks.setOnClickListenerCalled(vh.itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An inner category (the tile with the arrow) opens; only streams are followed.
                    if (vh instanceof BrowseInnerCategoryCard) {
                        handleCardClick(itemCard);
                        return;
                    }
                    // On a stream tap, the hosting activity adds or removes the stream, and the
                    // tile then refreshes its follow state through onWindowFocusChanged(true). The
                    // device vibrates for 50 ms, then the filter manager, if any, gets the uid.
                    // The context must be a CNNMoneyBaseTrackingActivity for the cast.
                    Vibrator myVib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    ((CNNMoneyBaseTrackingActivity) getContext()).handleAddAndRemoveStreams(
                            itemCard, "add stream", "no value set",
                            CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"),
                            "add streams"
                      );
                    vh.onWindowFocusChanged(true);
                    myVib.vibrate(50L);
                    if (filterManager!=null){
                        filterManager.filterRequest(itemCard.getUid());
                    }
                }
            });

            // A long press on any tile, stream or inner category, goes to the listener.
            vh.itemView.setLongClickable(true);
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handleCardClick(itemCard);
                    // Returning true consumes the long press, so the click does not also fire.
                    return true;
                }
            });
        }


    }
}
