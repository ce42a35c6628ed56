/*
 * Shows a grid of stream chiclets inside one card using a nested RecyclerView. The full
 * constructor wraps the inflated layout in a CardView, attaches an inner adapter over the given
 * array and requires the context to be an OnFragmentCardInteractionListener. After the first
 * layout it installs a non-scrolling GridLayoutManager whose column count comes from the measured
 * width. Tapping an inner item toggles the stream through the hosting activity, vibrates, and
 * sends a filter request when a filter manager was supplied. A long press reports the card as
 * selected to the listener. Binding the outer card only refreshes the inner adapter.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;

/**
 * A card that shows a grid of stream cards in an embedded RecyclerView.
 * This card acts like an adapter for embedded cards
 */

public class StreamContainerCard extends BaseViewHolder{
    private static final String TAG  = StreamContainerCard.class.getSimpleName();
    private StreamBrowseRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnFragmentCardInteractionListener mListener;
    private ChickletFilterManager filterManager;

    /**
     * This constructor builds only the empty CardView, with no layout, adapter or listener.
     * mAdapter stays null, so a bind only runs the base bind.
     */
    public StreamContainerCard(ViewGroup v){
        super(new CardView(v.getContext()), v.getContext());
    }

    public StreamContainerCard(ViewGroup v, BaseCard[] streamCards, ChickletFilterManager filterManager){
        // filterManager is assigned after the delegated constructor has built the adapter. The
        // adapter reads this field only when it creates or binds holders, which happens after the
        // layout manager is installed.
        this(v,streamCards);

        this.filterManager = filterManager;
    }

    public StreamContainerCard(ViewGroup v, BaseCard[] streamCards){
        super(new CardView(v.getContext()), v.getContext());
        final View cardView = itemView;

        //inflate the actual view and add it to the card.
        //assign the items to variables within the inflated view.
        final View view = View.inflate(getContext(), R.layout.card_browse_streams, null);

        // The adapter is given the card array here. The outer bind passes it no new cards; it only
        // notifies it.
        mAdapter = new StreamBrowseRecyclerAdapter(streamCards);

        // get the RecyclerView and attach the adapter
        mRecyclerView = (RecyclerView)view.findViewById(R.id.stream_recycler);
        mRecyclerView.setAdapter(mAdapter);

        //format the layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same integer resource is used for all four margins, and setMargins treats it as
        // pixels.
        params.setMargins(getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin));
        cardView.setLayoutParams(params);
        ((CardView) cardView).addView(view);

        // If the context does not implement the listener, construction fails with a
        // RuntimeException. So a container built this way always has a listener for long presses.
        if (getContext() instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // The layout manager is set only after the first layout, when the RecyclerView has a width
        // to fit columns to. The listener removes itself, so this runs once, and until then the
        // RecyclerView has no layout manager.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the call before API 16, and
                // removeOnGlobalLayoutListener is used from then on.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//16
                    itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                setRecyclerViewLayoutManager();
            }
        });
    }//end constructor

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }//end onBindViewHolder

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
    }

    /**
     * Notify the listener that a card has been selected.
     * @param card
     */
    private void handleCardClick(BaseCard card) {
        if (mListener != null) {
            mListener.onFragmentCardInteraction(card);
        }
    }

    private void setRecyclerViewLayoutManager() {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if(mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager().getClass() == LinearLayoutManager.class) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The column count is derived from the RecyclerView's width by calculateNumberColumns,
        // with 2 and 116 as the other arguments.
        final int SPAN_COUNT = BaseRecyclerViewAdapter.calculateNumberColumns(getContext(), mRecyclerView,2,116);

        // Set the new layout manager with the target span size.
        mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }




    private class StreamBrowseRecyclerAdapter extends BaseRecyclerViewAdapter {
        public StreamBrowseRecyclerAdapter(BaseCard[] streams){
            super(streams);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            BaseViewHolder rawCard;
            // RecyclerView passes the view type as the second argument, and it is used as an index
            // into the CARD_TYPE values. A value outside that range throws. The stream type gets
            // the default BrowseStreamCard layout, and every other type gets
            // card_browse_stream_nodp.
            CNNMoneyStreamConfiguration.CARD_TYPE placeHolderType = CNNMoneyStreamConfiguration.CARD_TYPE.values()[position];
            switch (placeHolderType){
                case stream:
                    rawCard = new BrowseStreamCard(parent, filterManager);
                    break;
                default:
                    rawCard = new BrowseStreamCard(parent,R.layout.card_browse_stream_nodp,filterManager);
                    break;
            }



            return rawCard;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {
            // A null entry gets no bind and no listeners, so the reused holder keeps what it
            // showed before.
            final BaseCard card = mDataset[position];

            if(card != null) {
                holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The span count is only fitted for a StaggeredGridLayoutManager; the one
                        // set here is a GridLayoutManager, so this branch is skipped. Either way the
                        // listener removes itself after the first layout.
                        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                            // Calculate available width given current screen width
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mLayoutManager;
                            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                            // For example, a 1080-pixel screen and a 360-pixel item give 1080 /
                            // 356.4 ≈ 3.03, which is truncated to 3 columns.
                            Double value = (double) displayMetrics.widthPixels / (holder.itemView.getWidth() * .99);
                            int result = value.intValue();
                            if (layoutManager.getSpanCount() != result) {
                                layoutManager.setSpanCount(result);
                            }
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//16
                            holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                holder.onBindViewHolder(card);
                InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The vibrator is fetched before the add/remove call and used after it,
                        // giving a 50 ms buzz on each tap.
                        Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        ((CNNMoneyBaseTrackingActivity) getContext()).handleAddAndRemoveStreams(card, "add stream", "no value set", CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"), "add streams");
                        // action for Card View Holder
                        holder.onWindowFocusChanged(true);
                        vibrator.vibrate(50);
                        // Only containers built with a filter manager send a filter request;
                        // otherwise the tap just toggles the stream.
                        if (filterManager != null) {
                            filterManager.filterRequest(card.getUid());
                        }
                    }
                });
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press reports the card to the listener through handleCardClick,
                        // separately from the add/remove tap.
                        handleCardClick(card);
                        // Returning true consumes the long click, so the click does not also fire.
                        return true;
                    }
                });
            }
        }//end onBindViewHolder

    }
}//end class
