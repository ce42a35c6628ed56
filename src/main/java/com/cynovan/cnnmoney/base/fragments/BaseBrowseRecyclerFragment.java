package com.cynovan.cnnmoney.base.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.cards.BrowseCategoryCard;
import com.cynovan.cnnmoney.ui.cards.BrowseInnerCategoryCard;
import com.cynovan.cnnmoney.ui.cards.EmptyCard;
import com.cynovan.cnnmoney.ui.cards.StreamContainerCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.LoaderRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;

import java.util.HashMap;

/**
 * An extendable RecyclerView Fragment used for the base of the
 * application. Contains most relevant methods for functionality although the
 * appearance and adapter data may differ. Some methods are abstract and must be
 * implemented.
 */
public abstract class BaseBrowseRecyclerFragment extends Fragment {
    private static final String TAG = BaseBrowseRecyclerFragment.class
            .getSimpleName();
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected OnFragmentCardInteractionListener mListener;
    protected RecyclerView mRecyclerView;
    // The number of columns across the recycler view
    protected static int SPAN_COUNT = 1;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected static final String KEY_LAYOUT_MANAGER = "layoutManager";

    protected enum LayoutManagerType {
        GRID_LAYOUT_MANAGER, STAGGERED_GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;

    protected BaseAdapter mAdapter;

    /**
     * Getting the query used for the loader to find the data
     *
     * @param sequence Which data to load
     * @return A bundle that contains all the elements needed for a loader to
     * find the correct data
     */
    public abstract Bundle getQuery(SequenceProcess sequence);

    /**
     * Allowing the data to be taking from the cursor result set from the
     * database
     * @param data data within the cursor
     * @param sequence id of the loader that delivered the data
     */
    public abstract void receiveData(Cursor data, int sequence);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cnnmoney_stream_base_recycle, container, false);
        rootView.setTag(TAG);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.bottom_tab_selected, R.color.chart_light_gray);
        swipeRefreshLayout.setEnabled(false);
        mRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.base_recyclerview);
        // This attaches whatever adapter initDataset created before the view was built. If there
        // is none yet, the RecyclerView starts without an adapter.
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType =
                    (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The restored type is held in mCurrentLayoutManagerType, which onResume applies later.
        // This call sets up the staggered manager and records that type.
        setRecyclerViewLayoutManager(LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the card interaction interface. Otherwise attaching
        // fails immediately.
        if (context instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach. handleCardClick checks for null, so clicks arriving
        // after detach are ignored.
        mListener = null;
    }

    /**
     * Initialize the adapter and apply the loaders to the view
     * @param sequenceTypes sequence of the loaders to initialize with
     * @param _adapterCallType The id of the type of fragment to load
     */
    protected void initDataset(int[] sequenceTypes, FragmentCallType _adapterCallType) {
        // This must run before onCreateView so the adapter exists when the RecyclerView is built.
        // The sequenceTypes array becomes the adapter's loader ids.
        mAdapter = new BaseAdapter(getContext(), sequenceTypes, _adapterCallType);
    }


    @Override
    public void onResume() {
        if (mAdapter != null)
            mAdapter.onResume();
        //reset the mlayout
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        super.onResume();
    }

    /**
     * Action if a card is clicked
     *
     * @param _card BaseCard in context of viewholder pressed
     */
    private void handleCardClick(BaseCard _card) {
        if (mListener != null) {
            mListener.onFragmentCardInteraction(_card);
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    protected void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager().getClass() == LinearLayoutManager.class) {
            // If no item is completely visible, this returns RecyclerView.NO_POSITION (-1).
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        } else if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstVisibleItemPositions(null);
            if (positions.length > 0) {
                scrollPosition = positions[0];
            }
        }

        // SPAN_COUNT is static, so this value is shared by every instance of every subclass. It is
        // reset to one column on each switch.
        SPAN_COUNT = 1;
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
                break;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the layout manager type is saved. Data and scroll position are not kept here.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mRecyclerView != null) {
            // The adapter is detached before its loaders are torn down, so the view no longer
            // binds from data being released.
            mRecyclerView.setAdapter(null);
            if (mAdapter != null) {
                mAdapter.finishWithData();
                mAdapter = null;
            }
        }
        // This drops Glide's in-memory image cache for the whole app, not only this fragment's
        // images.
        Glide.get(getContext()).clearMemory();
        super.onDestroy();
    }

    /**
     * Main Class used for loading loaders and retrieving data in a background
     * thread for the recycler view.
     */
    public class BaseAdapter extends LoaderRecyclerViewAdapter {
        private HashMap<Integer, BaseCard[]> mPayload;
        private HashMap<Integer, BaseCard[]> mStreamPayload;
        private ChickletFilterManager filterManager;

        /**
         * Main constructor used to retrieve the data context and the
         * constraints of the data
         *
         * @param context Context holding data or application
         * @param lstLoaderIds The loaders to use
         * @param _adapterCallType what type of fragment is calling the method
         */
        public BaseAdapter(Context context, int[] lstLoaderIds, FragmentCallType _adapterCallType) {
            super(context, lstLoaderIds, _adapterCallType);
        }

        @Override
        protected void onResume() {
            // Each resume reloads starting from the FIRST sequence.
            prepLoadData(SequenceProcess.FIRST);
        }

        /**
         * Initializing and retrieving loads for the Loader Manager
         * @param sequence The sequence number of the BaseAdapter's lstLoaderIds to preload
         */
        @Override
        public void prepLoadData(SequenceProcess sequence) {
            // Loading data through loaders on a background thread for
            // RecyclerView.
            // Purpose is to avoid locking up the UI while querying content
            switch (fragmentCallType) {
                // Only BrowseStreams adapters load anything. Every other call type leaves the
                // loaders untouched.
                case BrowseStreams:
                    // An existing loader for this id is restarted so it runs the fresh query.
                    // Otherwise a new one is created. Both calls use this adapter as the callback.
                    if (getLoaderManager().getLoader(lstLoaderIds[sequence.getValue()]) != null) {
                        // sequence.getValue() indexes lstLoaderIds, so it must be less than the
                        // array length.
                        getLoaderManager().restartLoader(lstLoaderIds[sequence.getValue()], getQuery(sequence),
                                BaseBrowseRecyclerFragment.BaseAdapter.this);
                    } else {
                        getLoaderManager().initLoader(lstLoaderIds[sequence.getValue()], getQuery(sequence),
                                BaseBrowseRecyclerFragment.BaseAdapter.this);
                    }

                    break;
                default:
                    break;
            }
        }

        public void setDataAdapter(BaseCard[] dataset, HashMap<Integer, BaseCard[]> payload, HashMap<Integer, BaseCard[]> stPayload) {
            mDataset = dataset;
            mPayload = payload;
            mStreamPayload = stPayload;
            notifyDataSetChanged();
            // A new filter manager is created for each data set. Category holders created after
            // this call share it.
            filterManager = new ChickletFilterManager();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vH;
            // viewType is a position here (see getItemViewType). getCardType() must match a
            // CARD_TYPE constant name exactly, or valueOf throws IllegalArgumentException.
            CNNMoneyStreamConfiguration.CARD_TYPE cardType =
                    CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(mDataset[viewType].getCardType());
            switch (cardType) {
                case browse_stream_container:
                    // Every stream container card takes the stream payload stored under key 0,
                    // whatever its position.
                    vH = new StreamContainerCard(parent, mStreamPayload.get(0));
                    break;
                case browse_category:
                    // The category payload is looked up by this card's position. If there is no
                    // entry for it, the card receives null.
                    vH = new BrowseCategoryCard(parent, mPayload.get(viewType), filterManager);
                    break;
                case browse_inner_category:
                    vH = new BrowseInnerCategoryCard(parent);
                    break;
                default:
                    vH = new EmptyCard(parent);
                    break;
            }
            return vH;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final BaseCard _card = mDataset[position];
            // A null card leaves the holder unbound and keeps whatever click listener it had
            // before.
            if(_card != null){
                holder.onBindViewHolder(_card);
                //add listener
                InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleCardClick(_card);
                    }
                });
            }
        }

        /**
         * Prepping things before closing fragment
         */
        private void finishWithData() {
            for (Integer type : lstLoaderIds) {//type is used as a pointer to a loadermanager instance
                if (getLoaderManager().getLoader(type) != null) {// reset and destroy loaders
                    // Resetting first lets the loader release its data before the manager destroys
                    // it. Ids with no loader are skipped.
                    getLoaderManager().getLoader(type).reset();
                    getLoaderManager().destroyLoader(type);
                }
            }
        }

        /**
         * Hands the data delivered by a loader to the fragment.
         *
         * @param c       Cursor data retrieved by the loader
         * @param sequence The id of the loader that delivered the data
         */
        @Override
        public void provideData(Cursor c, int sequence) {
            // The loader id is passed through unchanged, so subclasses tell result sets apart by
            // id.
            receiveData(c, sequence);
        }

        /**
         * Getting the data from this current adapter
         *
         * @return list of BaseCard going to or currently in the adapter
         */
        public BaseCard[] fetchAdapterData() {
            // This is the same array the adapter binds from, not a copy.
            return mDataset;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position reports itself as its own view type, so the viewType passed to
            // onCreateViewHolder is a position. It indexes mDataset and is the key into mPayload.
            // Holders are therefore never reused between positions.
            return position;
        }

    }
}
