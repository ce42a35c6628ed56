/*
 * Hosts a list of cards in a RecyclerView whose data arrives through loaders, with drag-to-reorder
 * and swipe-to-dismiss turned on by a fragment argument. A subclass calls initDataset before the
 * view is created; onCreateView then attaches the inner BaseAdapter and, after the first layout
 * pass, a grid layout manager. On each resume the adapter's prepLoadData either starts a loader
 * built from the subclass's getQuery or hands a null cursor straight to the subclass's
 * receiveData. The subclass then pushes cards back through resetDataSet, and drag moves also
 * update stream order through the host activity. Clicks go to the attached activity, which must
 * implement the card interaction listener.
 */
package com.cynovan.cnnmoney.base.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.cards.AddStreamButtonCard;
import com.cynovan.cnnmoney.ui.cards.AddStreamCard;
import com.cynovan.cnnmoney.ui.cards.BrowseStreamCard;
import com.cynovan.cnnmoney.ui.cards.EmptyCard;
import com.cynovan.cnnmoney.ui.cards.SearchCard;
import com.cynovan.cnnmoney.ui.cards.SearchTitleCard;
import com.cynovan.cnnmoney.ui.cards.StreamTickerCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.LoaderRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil.BaseTouchHelperCallback;
import com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil.ItemTouchHelperAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil.OnStartDragListener;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment showing cards in a RecyclerView, with optional drag and swipe support.
 * Subclasses must implement:
 * - getQuery: Build the loader arguments for a sequence step
 * - receiveData: Receive the loaded data for a loader id
 */
public abstract class BaseDragableRecyclerFragment extends ViewPagerAwareFragment implements OnStartDragListener {
    private static final String TAG = BaseDragableRecyclerFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the current LayoutManagerType and
     * onCreateView reads it back.
     */
    protected static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Argument key read in onCreateView; when true, setUpDragableEvent attaches an ItemTouchHelper
     * for drag and swipe.
     */
    public static final String IS_DRAGABLE = "isRecyclerViewDragable";
    /**
     * Static, so every instance of every subclass shares one value; setRecyclerViewLayoutManager
     * overwrites it from getSpanCount each time it runs.
     */
    protected static int SPAN_COUNT = 1;

    protected OnFragmentCardInteractionListener mListener;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseAdapter mAdapter;
    protected ItemTouchHelper mItemTouchHelper;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Taken from the fragment arguments in onCreateView, before setUpDragableEvent checks it.
     */
    private boolean isDragable;

    protected enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        STAGGERED_GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Must run before onCreateView, which passes mAdapter to the RecyclerView and to the touch
     * helper callback. The adapter receives this fragment as its drag listener.
     */
    protected void initDataset(int[] lstLoaderIds, FragmentCallType fragmentCallType) {
        mAdapter = new BaseAdapter(getContext(), lstLoaderIds, fragmentCallType, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter reloads on every resume, so returning to the fragment starts again from the
        // FIRST sequence step.
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        rootView.setTag(TAG);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.bottom_tab_selected, R.color.chart_light_gray);
        // Pull-to-refresh is shown with colors but turned off here; subclasses that want it must
        // enable it.
        swipeRefreshLayout.setEnabled(false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.base_recyclerview);
        // This manager is only stored in the field and never given to the RecyclerView; the real
        // manager is set in the layout listener below.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER;
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        isDragable = getArguments().getBoolean(IS_DRAGABLE, false);
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        mRecyclerView.setAdapter(mAdapter);
        // Runs after setAdapter because the touch callback is built around mAdapter.
        setUpDragableEvent();
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                        // devices need the deprecated removeGlobalOnLayoutListener. Removing the
                        // listener makes the layout manager switch happen once, not on every
                        // layout pass.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Waiting until the first layout means getSpanCount reads resources once
                        // the fragment is attached and laid out.
                        setRecyclerViewLayoutManager(BaseRecyclerFragment.LayoutManagerType.GRID_LAYOUT_MANAGER);
                    }
                });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the click target for handleCardClick; attaching to any other
        // context fails fast with a RuntimeException.
        if (context instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Empty hook that onItemMove calls after each drag step; subclasses override it to record the
     * move.
     */
    public void logMove(BaseCard fromCard, BaseCard toCard) {
    }

    /**
     * Handle when a card click
     *
     * @param card
     */

    private void handleCardClick(BaseCard card) {
        // mListener is cleared in onDetach, so clicks arriving after detach are dropped.
        if (mListener != null) {
            mListener.onFragmentCardInteraction(card);
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    protected void setRecyclerViewLayoutManager(BaseRecyclerFragment.LayoutManagerType layoutManagerType) {
        // Defaults to the top of the list when the current manager can't report a position.
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager().getClass() == LinearLayoutManager.class) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        // getSpanCount reads a resource, so the column count can follow the device configuration,
        // for example more columns on a wider screen.
        SPAN_COUNT = getSpanCount();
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Save variable
     *
     * @param savedInstanceState Bundle
     */

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the enum as Serializable so onCreateView can cast it back when the fragment is
        // recreated.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mRecyclerView != null) {
            // Detaches the adapter before its loaders are destroyed, so the RecyclerView stops
            // binding from a released data set.
            mRecyclerView.setAdapter(null);
            if (mAdapter != null) {
                // finishWithData resets and destroys every loader id the adapter was built with.
                mAdapter.finishWithData();
                mAdapter = null;
            }
        }
        // Drops Glide's in-memory image cache for the whole app context when this fragment goes
        // away.
        Glide.get(getContext()).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is only created by setUpDragableEvent when IS_DRAGABLE is true, so drag
        // requests depend on that argument.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public int getOrientation() {
        // Returns Configuration.orientation (portrait or landscape), which the touch callback
        // reads through the adapter's getOrientation.
        return getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    public Drawable getImageToSwipe() {
        // Icon that the touch callback shows behind a card while it is swiped, reached through the
        // adapter's getImageToSwipe.
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_trash_24dp);
    }

    public void setUpDragableEvent() {
        if (isDragable) {
            // BaseTouchHelperCallback takes the adapter as its ItemTouchHelperAdapter, so its
            // moves and dismissals come back as onItemMove and onItemDismiss.
            ItemTouchHelper.Callback callback =
                    new BaseTouchHelperCallback(mAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    public class BaseAdapter extends LoaderRecyclerViewAdapter implements ItemTouchHelperAdapter {
        private final OnStartDragListener mDragStartListener;
        private ChickletFilterManager filterManager;
        /**
         * Cards marked for deletion, keyed by uid so marking the same card twice keeps one entry.
         * getItemToRemove hands out this same map, not a copy.
         */
        private Map<String, BaseCard> itemToRemove = new HashMap<>();

        public BaseAdapter(Context context, int[] lstLoaderIds, FragmentCallType fragmentCallType, OnStartDragListener dragListener) {
            super(context, lstLoaderIds, fragmentCallType);
            this.mDragStartListener = dragListener;
            filterManager = new ChickletFilterManager();
        }

        @Override
        protected void onResume() {
            // Each resume restarts the load sequence from its FIRST step.
            prepLoadData(SequenceProcess.FIRST);
        }

        @Override
        public void prepLoadData(SequenceProcess sequenceProcess) {
            switch (this.fragmentCallType) {
                case SearchCard:
                    switch (sequenceProcess) {
                        case FIRST:
                            // The first search step loads nothing; it passes a null cursor with
                            // the step's loader id so the subclass can show its initial state.
                            provideData(null, lstLoaderIds[sequenceProcess.getValue()]);
                            break;
                        case SECOND:
                            // A loader already registered under this id is restarted with a fresh
                            // query from getQuery, so old results are replaced; otherwise
                            // initLoader creates it. In both cases this adapter receives the
                            // callbacks.
                            final Loader loader = getLoaderManager().getLoader((lstLoaderIds[sequenceProcess.getValue()]));
                            if (loader != null) {
                                getLoaderManager().restartLoader(lstLoaderIds[sequenceProcess.getValue()], getQuery(sequenceProcess), this);
                            } else {
                                getLoaderManager().initLoader(lstLoaderIds[sequenceProcess.getValue()], getQuery(sequenceProcess), this);
                            }
                            break;
                    }
                    break;
                case SearchStreamCard:
                case MarketMyStreams:
                case ManageStreams:
                    // These call types pass the step's own value as the id, not an entry from
                    // lstLoaderIds, and always a null cursor.
                    provideData(null, sequenceProcess.getValue());
                    break;
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder;
            // viewType is used as an index into CARD_TYPE.values(), so the getValue that
            // getItemViewType returns must equal the constant's position in the enum.
            CNNMoneyStreamConfiguration.CARD_TYPE cardType = CNNMoneyStreamConfiguration.CARD_TYPE.values()[viewType];
            switch (cardType) {
                case market_index:
                    baseViewHolder = new StreamTickerCard(parent);
                    break;
                case stream_no_dragable:
                    baseViewHolder = new AddStreamCard(parent, R.layout.card_ad_stream);
                    break;
                case stream_dragable:
                    baseViewHolder = new BrowseStreamCard(parent, R.layout.card_browse_stream_nodp, filterManager);
                    break;
                case stream_add_stream:
                    baseViewHolder = new AddStreamButtonCard(parent);
                    break;
                case search_title_card:
                    baseViewHolder = new SearchTitleCard(parent);
                    break;
                case search_stream_card:
                case search_symbol_card:
                case search_market_card:
                    baseViewHolder = new SearchCard(parent);
                    break;
                default:
                    // Any card type not listed here still gets a holder, an EmptyCard, instead of
                    // failing.
                    baseViewHolder = new EmptyCard(parent);
                    break;
            }

            return baseViewHolder;
        }

        @Override
        public void provideData(Cursor data, int loaderId) {
            // Every path forwards to the subclass's receiveData, which is expected to build cards
            // and call resetDataSet.
            receiveData(data, loaderId);
        }

        public void resetDataSet(BaseCard[] arrayCard) {
            // Replaces the whole array and refreshes all rows, so any marks in itemToRemove are
            // not matched against the new cards here.
            mDataset = arrayCard;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {
            final BaseCard _card = mDataset[position];
            // A null entry in the array is left unbound and gets no click listener.
            if (_card != null) {
                holder.onBindViewHolder(_card);
                // The click listener is installed through the AppDynamics instrumentation hook,
                // which wraps the standard setOnClickListener.
                InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only in delete mode, on a draggable stream card bound to a
                        // BrowseStreamCard, does a click toggle its mark instead of opening the
                        // card.
                        if (CNNMoneyStreamConfiguration.CARD_TYPE.stream_dragable.name().equals(_card.getCardType()) &&
                                filterManager.isVisibleDelete() &&
                                holder instanceof BrowseStreamCard) {
                            Vibrator myVib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            BrowseStreamCard obj = (BrowseStreamCard) holder;
                            // handleClickMark reports the card's new marked state: true adds it to
                            // itemToRemove, false removes any earlier entry.
                            if (obj.handleClickMark()) {
                                itemToRemove.put(_card.getUid(), _card);
                            } else if(itemToRemove.containsKey(_card.getUid())){
                                itemToRemove.remove(_card.getUid());
                            }
                            // A 50 ms vibration confirms each toggle.
                            myVib.vibrate(50);
                        } else {
                            handleCardClick(_card);
                        }
                    }
                });
            }


        }

        @Override
        public int getItemViewType(int position) {
            // Maps the card's type string to its enum value; onCreateViewHolder turns that number
            // back into a holder type.
            return CNNMoneyStreamConfiguration.CARD_TYPE.fromString(mDataset[position].getCardType()).getValue();
        }


        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // The move is done as neighbor swaps so each step goes through createMovement. For a
            // move from 1 to 3, the swaps are (1,2) then (2,3), which carries the dragged card to
            // 3 and shifts the cards between them up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    createMovement(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    createMovement(i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
            // After the swaps, mDataset[toPosition] holds the dragged card and
            // mDataset[fromPosition] holds the card that moved into its old place.
            logMove(mDataset[toPosition], mDataset[fromPosition]);
            // Returning true tells the touch callback the move was accepted.
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            // Arrays have a fixed length, so removal builds a new array that replaces mDataset
            // before the adapter is told the row is gone.
            mDataset = CNNMoneyArrayUtil.removeItemFromArray(mDataset, position);
            notifyItemRemoved(position);
        }

        @Override
        public int getOrientation() {
            return mDragStartListener.getOrientation();
        }

        @Override
        public Drawable getImageToSwipe() {
            return mDragStartListener.getImageToSwipe();
        }

        private void createMovement(int fromPosition, int toPosition) {
            // Arrays.asList is backed by mDataset itself, so the swap writes straight into the
            // array.
            Collections.swap(Arrays.asList(mDataset), fromPosition, toPosition);
            ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().repositionStream(this,
                    mDataset[fromPosition].getUid(), mDataset[toPosition].getUid());
        }


        /**
         * Release loaders
         */

        private void finishWithData() {
            // Only ids with a live loader are touched; each is reset before it is removed from the
            // LoaderManager.
            for (Integer value : lstLoaderIds) {
                Loader itemloader = getLoaderManager().getLoader(value);
                if (itemloader != null) {
                    getLoaderManager().getLoader(value).reset();
                    getLoaderManager().destroyLoader(value);
                }
            }
        }

        public ChickletFilterManager getFilterManager() {
            return filterManager;
        }

        public Map<String, BaseCard> getItemToRemove() {
            return itemToRemove;
        }
    }

    /**
     * Call back function
     *
     * @param cursor
     * @param loaderID
     */

    public abstract void receiveData(Cursor cursor, int loaderID);

    /**
     * @return Create bunde
     */

    public abstract Bundle getQuery(SequenceProcess sequenceProcess);

    /**
     * @return Layout id of Fragment
     */
    public int getLayoutResourceId() {
        // Subclasses may return another layout, but it must still contain the swipeContainer and
        // base_recyclerview views that onCreateView looks up.
        return R.layout.fragment_cnnmoney_stream_base_recycle;
    }

    protected int getSpanCount() {
        // Read each time the layout manager is rebuilt, and stored into the shared SPAN_COUNT.
        return getResources().getInteger(R.integer.manage_default_number_column);
    }
}
