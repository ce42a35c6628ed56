/*
 * Base fragment that shows a list of cards in a RecyclerView inside a swipe-to-refresh container,
 * with the data fed in through loaders. A subclass calls initDataset to build the inner
 * BaseAdapter and start the first load, and onCreateView then attaches whatever mAdapter holds at
 * that moment. The adapter runs each load under a loader id picked by sequence, hands every result
 * back through provideData to the subclass's receiveData, and builds one card holder per item
 * type. Scroll state is kept in layoutManagerInstanceState. It is captured in onPause and
 * onSaveInstanceState and reapplied after a layout-manager switch or a data reset, while card
 * clicks and video actions go to the hosting context's listeners.
 */
package com.cynovan.cnnmoney.base.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.interfaces.ScrollCompletionLogger;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration.CARD_TYPE;
import com.cynovan.cnnmoney.ui.cards.AddStreamCard;
import com.cynovan.cnnmoney.ui.cards.ArticleCard;
import com.cynovan.cnnmoney.ui.cards.ArticleCardHeadline;
import com.cynovan.cnnmoney.ui.cards.ArticleCardLarge;
import com.cynovan.cnnmoney.ui.cards.ArticleCardMedium;
import com.cynovan.cnnmoney.ui.cards.ArticleCardSmall;
import com.cynovan.cnnmoney.ui.cards.BrowseStreamCard;
import com.cynovan.cnnmoney.ui.cards.DFPAdCard;
import com.cynovan.cnnmoney.ui.cards.EmptyCard;
import com.cynovan.cnnmoney.ui.cards.MarketStreamSectionContainerCard;
import com.cynovan.cnnmoney.ui.cards.MarketSummaryContainerCard;
import com.cynovan.cnnmoney.ui.cards.MyMarketStreamSectionContainerCard;
import com.cynovan.cnnmoney.ui.cards.RibbonChicletCard;
import com.cynovan.cnnmoney.ui.cards.StreamNotificationCard;
import com.cynovan.cnnmoney.ui.cards.StreamPromoCard;
import com.cynovan.cnnmoney.ui.cards.StreamTickerCard;
import com.cynovan.cnnmoney.ui.cards.TwitterCard;
import com.cynovan.cnnmoney.ui.cards.VideoCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.LoaderRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;

public abstract class BaseRecyclerFragment extends ViewPagerAwareFragment {

    private final static String TAG = BaseRecyclerFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores the layout manager type; onCreateView
     * restores saved state only when this key is present.
     */
    protected static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Static, so one value is shared by every instance; setRecyclerViewLayoutManager overwrites it
     * from the span resource on each call.
     */
    protected static int SPAN_COUNT = 1;

    /**
     * Set from the hosting context in onAttach and cleared in onDetach; handleCardClick skips the
     * call while it is null.
     */
    protected OnFragmentCardInteractionListener mListener;

    /**
     * Optional: set only when the context implements the video interface, so video actions are
     * dropped otherwise.
     */
    protected OnVideoPlayerActionListener mVideoListener;

    public RecyclerView mRecyclerView;

    protected RecyclerView.LayoutManager mLayoutManager;

    protected BaseAdapter mAdapter;

    protected LayoutManagerType mCurrentLayoutManagerType;

    protected String uid = "";
    protected String title = "";

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Saved layout-manager state that setRecyclerViewLayoutManager and BaseAdapter.resetData
     * reapply; null means nothing is restored.
     */
    private Parcelable layoutManagerInstanceState = null;

    /**
     * Creates the adapter for the given loader ids and call type and starts the FIRST sequence
     * load at once, so getQuery and receiveData can already be called from here, the latter with a
     * null cursor for the handled call types.
     */
    protected void initDataset(int[] lstLoaderIds, FragmentCallType type) {

        mAdapter = new BaseAdapter(getContext(), lstLoaderIds, type);

        mAdapter.prepLoadData(SequenceProcess.FIRST);

        Log.d(TAG, "init data is called in BaseRecyclerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the card listener; any other context fails attachment with a
        // RuntimeException.
        if (context instanceof OnFragmentCardInteractionListener) {
            mListener = (com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof OnVideoPlayerActionListener)
        {
            mVideoListener = (OnVideoPlayerActionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses can swap the layout through getLayoutResourceId, but it must still hold views
        // with the ids swipeContainer and base_recyclerview, since both are cast and used without
        // null checks.
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        rootView.setTag(TAG);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.bottom_tab_selected,
                R.color.chart_light_gray
        );
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.base_recyclerview);
        // Attaches mAdapter as it stands now; if initDataset has not run yet, this passes null.
        mRecyclerView.setAdapter(mAdapter);

        // A pull-to-refresh clears the saved scroll state so a later resetData does not jump back
        // to the old position, asks the subclass to reload, then hides the spinner after a fixed
        // delay rather than when data arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                //reset the layout manager instance state
                setRecyclerViewInstanceState(null);

                //refresh the content
                refreshContent();

                // hide the refresh indicator after a short delay
                stopSwipeToRefresh();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        // Default type when nothing was saved: a staggered grid with SPAN_COUNT columns.
        mCurrentLayoutManagerType = LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            if (savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER) != null) {
                mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                        .getSerializable(KEY_LAYOUT_MANAGER);

                // Saved under "lastVisibleElement" by onSaveInstanceState; stored here so that
                // setRecyclerViewLayoutManager below reapplies it to the new manager.
                setRecyclerViewInstanceState(savedInstanceState.getParcelable("lastVisibleElement"));
            }
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        return rootView;
    }

    /**
     * Lets subclasses switch to another layout type; mRecyclerView must already exist, since
     * setRecyclerViewLayoutManager uses it directly.
     */
    protected void overrideLayoutManagerType(LayoutManagerType type) {
        setRecyclerViewLayoutManager(type);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so that click and video callbacks arriving after detach are ignored rather than
        // sent to the detached host.
        mListener = null;
        mVideoListener = null;
    }

    public String getStreamId() {
        return uid;
    }

    public String getStreamName() {
        return title;
    }


    private void handleCardClick(BaseCard card) {
        if (mListener != null) {
            Log.d(TAG, " clicked on a card: " + card.getCardTitle());
            mListener.onFragmentCardInteraction(card);
        }
    }

    private void handleVideoPlayerAction(String videoId, int actionId, Object videoCard) {
        if (mVideoListener != null) {
            mVideoListener.onVideoPlayerAction(videoId, actionId, videoCard);
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     * @param layoutManagerType
     *            Type of layout manager to switch to.
     */
    protected void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {

        // Re-read on every switch so the column count follows the current resources.
        SPAN_COUNT = getSpanCount();


        // Each case builds a manager and records its type; any other value falls back to a
        // vertical linear list.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            case STAGGERED_GRID_LAYOUT_MANAGER:
                mLayoutManager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
                mCurrentLayoutManagerType = LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_HORIZONTAL_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_HORIZONTAL_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Restores the scroll position on the freshly built manager when a saved state exists.
        if(layoutManagerInstanceState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerInstanceState);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        // Saved beside the type so onCreateView can restore both together.
        savedInstanceState.putParcelable("lastVisibleElement", getRecyclerViewInstanceState());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Empty hook called on pull-to-refresh; subclasses override it to reload their content.
     */
    public void refreshContent(){

    }

    @Override
    public void onDestroy() {

        // Detaches the adapter from the view before its loaders are reset and destroyed, then
        // drops the fragment's reference to it.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            if (mAdapter != null) {
                mAdapter.finishWithData();
                mAdapter = null;
            }

        }
        // Clears Glide's in-memory image cache once the list is gone.
        Glide.get(getContext()).clearMemory();

        super.onDestroy();
    }

    // fetch the adapter
    public BaseAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Builds the loader arguments for a sequence step; prepLoadData calls it each time a loader is
     * started or restarted.
     */
    public abstract Bundle getQuery(SequenceProcess process);

    /**
     * Receives each load result for a loader id; prepLoadData also calls it directly with a null
     * cursor.
     */
    public abstract void receiveData(Cursor data, int loaderId);

    /**
     * Adapter bound to this fragment instance: it uses the fragment's LoaderManager and getQuery,
     * and delivers data back to receiveData.
     */
    public class BaseAdapter extends LoaderRecyclerViewAdapter {

        public BaseAdapter(Context context, int[] loaderIds, FragmentCallType callType) {
            super(context, loaderIds, callType);
        }

        /**
         * Restarts the FIRST sequence load; it is separate from the fragment's own onResume.
         */
        protected void onResume() {
            prepLoadData(SequenceProcess.FIRST);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            BaseViewHolder holder;
            // View types arrive from getItemViewType as CARD_TYPE integer values and are turned
            // back into the enum here; several types share a holder class, and any type without a
            // case gets an EmptyCard.
            CARD_TYPE cardType = CARD_TYPE.fromInt(viewType);
            switch (cardType) {
                case category:
                case stream:
                case add_stream:
                    holder = new AddStreamCard(parent);
                    break;
                case market:
                case ticker_symbol:
                case ticker:
                    holder = new StreamTickerCard(parent);
                    break;
                case dfp_ad:
                    holder = new DFPAdCard(parent);
                    break;
                case article:
                case card:
                    holder = new ArticleCard(parent);
                    break;
                case tweet:
                    holder = new TwitterCard(parent);
                    break;
                case article_large:
                    holder = new ArticleCardLarge(parent);
                    break;
                case video:
                    holder = new VideoCard(parent);
                    break;
                case article_medium:
                    holder = new ArticleCardMedium(parent);
                    break;
                case article_small:
                    holder = new ArticleCardSmall(parent);
                    break;
                case article_headline:
                    holder = new ArticleCardHeadline(parent);
                    break;
                case onboard_stream:
                    holder = new BrowseStreamCard(parent, R.layout.card_browse_stream_nodp);
                    break;
                case market_list:
                    holder = new MarketSummaryContainerCard(parent);
                    break;
                case market_index:
                    holder = new StreamTickerCard(parent, true);
                    break;
                case market_my_streams_full:
                    // The full variant uses the same holder class, with setFull(true).
                    holder = new MyMarketStreamSectionContainerCard(parent);
                    ((MyMarketStreamSectionContainerCard) holder).setFull(true);
                    break;
                case market_my_streams:
                    holder = new MyMarketStreamSectionContainerCard(parent);
                    break;
                case market_section:
                    holder = new MarketStreamSectionContainerCard(parent);
                    break;
                case my_stream_ribbon:
                    holder = new RibbonChicletCard(parent);
                    break;
                case notification_alert:
                    holder = new StreamNotificationCard(parent);
                    break;
                case stream_promo:
                    holder = new StreamPromoCard(parent);
                    break;
                default:
                    holder = new EmptyCard(parent);
                    break;
            }

            return holder;
        }

        /**
         * Optional; when set, it receives the position and item count on every bind of a non-null
         * card.
         */
        public ScrollCompletionLogger mScrollCompletionLogger = null;

        public void setScrollLogger(ScrollCompletionLogger logger) {
            mScrollCompletionLogger = logger;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {

            // Slots in mDataset may be null, and such a position is left unbound.
            final BaseCard _card = mDataset[position];

            if (_card != null) {

                // The stored position is one-based: adapter position 0 becomes 1.
                _card.setPosition(holder.getAdapterPosition() + 1);

                holder.onBindViewHolder(_card);

                InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Onboarding stream cards are matched by type name, ignoring case; a tap
                        // adds the stream through the host, which must be the tracking activity or
                        // the cast throws ClassCastException, then vibrates for 50 ms. Every tap,
                        // onboarding or not, still reaches handleCardClick.
                        if (_card.getCardType().equalsIgnoreCase(CARD_TYPE.onboard_stream.name())) {

                            Vibrator myVib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

                            ((CNNMoneyBaseTrackingActivity) getContext()).handleAddAndRemoveStreams(
                                    _card, "add stream", "",
                                    CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("BUTTON"),
                                    "onboarding");

                            holder.onWindowFocusChanged(true);
                            myVib.vibrate(50);
                        }
                        handleCardClick(_card);
                    }
                });

                // set the listener if the holder is a video card
                if (holder instanceof VideoCard)
                {
                    VideoCard card = (VideoCard) holder;

                    // Set on each bind of a video holder; only actions whose object is a VideoCard
                    // reach the host's video listener.
                    card.setOnVideoPlayerActionListener(new OnVideoPlayerActionListener() {
                        @Override
                        public void onVideoPlayerAction(String videoId, int actionId, Object objectCard) {

                            if (objectCard instanceof VideoCard) {
                                handleVideoPlayerAction(videoId, actionId, objectCard);
                            }
                        }
                    });
                }

                // Reports how far the user has reached, for example binding position 9 of 10
                // items.
                if (mScrollCompletionLogger != null) {
                    mScrollCompletionLogger.logScrollCompletion(position, getItemCount());
                }
            }
        }

        public void onViewDetachedFromWindow(BaseViewHolder holder) {

            super.onViewDetachedFromWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void prepLoadData(SequenceProcess whichSequence) {
            // Only four call types start loaders: an existing loader for the id is restarted with
            // a fresh query, otherwise one is created. The ribbon and my-streams types start none,
            // and any other type returns before provideData.
            switch (fragmentCallType) {
                case StreamCards:
                case MarketOverview:
                case OnboardStream:
                case NotificationHistory:
                    // The loader id is picked by the sequence value, so a sequence with value 0
                    // uses lstLoaderIds[0].
                    if (getLoaderManager().getLoader(lstLoaderIds[whichSequence.getValue()]) != null) {
                        getLoaderManager().restartLoader(lstLoaderIds[whichSequence.getValue()], getQuery(whichSequence), this);
                    } else {
                        getLoaderManager().initLoader(lstLoaderIds[whichSequence.getValue()], getQuery(whichSequence), this);
                    }
                    break;
                case MyStreamRibbon:
                case MarketMyStreams:
                    break;
                default:
                    return;
            }

            // Passes a null cursor for this sequence to receiveData right away, before any loader
            // result arrives.
            provideData(null, whichSequence.getValue());
        }


        /**
         * Resets and destroys every loader of this adapter that is still registered; ids with no
         * loader are skipped.
         */
        private void finishWithData() {

            for(Integer value: lstLoaderIds) {
                if (getLoaderManager().getLoader(value) != null) {
                    getLoaderManager().getLoader(value).reset();
                    getLoaderManager().destroyLoader(value);
                }
            }
        }

        @Override
        public void resetData(BaseCard[] dataset) {
            super.resetData(dataset);
            if (layoutManagerInstanceState != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerInstanceState);
            }
        }

        @Override
        public void provideData(Cursor cursor, int currentLoader) {
            BaseRecyclerFragment.this.receiveData(cursor, currentLoader);
        }

        // needed to handle multiple view types
        @Override
        public int getItemViewType(int position) {

            return CARD_TYPE.fromString(mDataset[position].concatTypeWithSubType()).getValue();
        }
    }

    /**
     * Read from an integer resource, so the column count can differ per resource qualifier.
     */
    protected int getSpanCount() {
        return getResources().getInteger(R.integer.recyclerview_span);
    }

    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        STAGGERED_GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
        LINEAR_HORIZONTAL_LAYOUT_MANAGER
    }


    public int getLayoutResourceId() {
        return R.layout.fragment_cnnmoney_stream_base_recycle;
    }

    /**
     * Returns null when the view or its layout manager does not exist yet, for example before
     * onCreateView.
     */
    public Parcelable getRecyclerViewInstanceState() {
        if (mRecyclerView != null) {
            if (mRecyclerView.getLayoutManager() != null)
            {
                return mRecyclerView.getLayoutManager().onSaveInstanceState();
            }
        }
        return null;
    }

    public void setRecyclerViewInstanceState(Parcelable layoutManagerInstanceState) {
        this.layoutManagerInstanceState = layoutManagerInstanceState;
    }

    /**
     * Captures the scroll state on pause so a later resetData or layout switch can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        // store away the position
        layoutManagerInstanceState = getRecyclerViewInstanceState();
    }

    /**
     * Hides the refresh spinner 750 ms later, posted on the calling thread's looper; it does not
     * wait for the reload to finish.
     */
    private void stopSwipeToRefresh(){
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }}, 750);
    }

    public SwipeRefreshLayout fetchRefreshLayout(){
        return swipeRefreshLayout;
    }

}
