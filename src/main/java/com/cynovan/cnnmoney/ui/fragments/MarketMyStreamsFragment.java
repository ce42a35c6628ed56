/*
 * Shows the user's saved market symbols as a single-column card list with a fixed title and an add
 * button. It registers with the host activity's MyStreamsHelper as a data-change listener. Each
 * onUpdate posts a FIRST load to the main thread. receiveData ignores its cursor and rebuilds the
 * cards from the helper. After each receipt it posts MSG_SET_UP_TABLE_MODE, so on a split-screen
 * tablet the first card opens in the side pane, or the pane is cleared when there are no cards.
 * The host must be a CNNMoneyBaseTrackingActivity, because onCreateView, receiveData and onDestroy
 * all cast to it.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.base.interfaces.OnActivityLandscapeTablet;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularButton;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentLandscapeTablet;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.DisplayUtils;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class MarketMyStreamsFragment extends BaseRecyclerFragment implements MyStreamsHelper.DataChangeListener, OnFragmentLandscapeTablet  {
    private static final String TAG = MarketMyStreamsFragment.class.getSimpleName();


    /**
     * Message code the handler below reacts to; messages with any other what value are ignored.
     */
    public static int MSG_SET_UP_TABLE_MODE = 2468;

    /**
     * Cards from the last successful receiveData, read by setUpTabletLanscapeMode. Stays null
     * until a fetch succeeds.
     */
    private BaseCard[] data;
    private CondensedRegularTextView nameTxtView;
    private CondensedRegularButton headerAddButton;


    /**
     * Handler tied to the looper of the thread that creates the fragment. Sending it a message
     * defers setUpTabletLanscapeMode until after the current receiveData call returns.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_SET_UP_TABLE_MODE )
                setUpTabletLanscapeMode();
        }
    };

    public static MarketMyStreamsFragment newInstance(Bundle b){
        MarketMyStreamsFragment fragment = new MarketMyStreamsFragment();
        fragment.setArguments(b);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes no loader ids, which matches getQuery returning null. This list's content comes
        // from MyStreamsHelper instead.
        super.initDataset(new int[0], FragmentCallType.MarketMyStreams );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =   super.onCreateView(inflater, container, savedInstanceState);

        nameTxtView = (CondensedRegularTextView) view.findViewById(R.id.name);
        nameTxtView.setText(getContext().getResources().getString( R.string.shortcut_long_label_my_market) );

        headerAddButton   = (CondensedRegularButton) view.findViewById(R.id.action_add_streams);
        // Sizes the button image to 16dp, converted to pixels for the current screen density.
        headerAddButton.scaleImage((int) DisplayUtils.dpToPx(getContext(),16));

        SimpleDividerItemDecoration sep = new SimpleDividerItemDecoration(getContext(), R.drawable.line_divider_dark);
        mRecyclerView.addItemDecoration(sep);

        // The listener is set through InstrumentationCallbacks. A tap does something only when the
        // host is a CNNMoneyBaseTrackingActivity; otherwise it does nothing.
        InstrumentationCallbacks.setOnClickListenerCalled(headerAddButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( getActivity() instanceof CNNMoneyBaseTrackingActivity ){
                    CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity)getActivity();
                    activity.handleAddSymbolClick();
                }
            }
        });


         ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().addDataChangeListener(this);

        return  view;
    }


    /**
     * Uses the same value as the margin on all four sides of card_view_container and replaces its
     * layout params with MATCH_PARENT in both directions. Needs a live view, since getView() is
     * null before onCreateView.
     */
    public void  setMargins (int padding){
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        llp.setMargins(padding, padding, padding, padding);
        getView().findViewById(R.id.card_view_container).setLayoutParams(llp);
    }

    @Override
    public Bundle getQuery(SequenceProcess process) {
        return null;
    }

    /**
     * Adapter, cached data and the per-card watchlist refresh are updated in that order. Any
     * exception, including a failed cast of the context, skips the remaining steps and is only
     * logged, so the earlier cards stay in place.
     */
    @Override
    public void receiveData(Cursor data, int loaderId) {
        try {
            BaseCard[] set = ((CNNMoneyBaseTrackingActivity) getContext()).getmMyStreamsHelper().fetchMyListAsCardsForMarkets();
            getmAdapter().resetData(set);
            this.data = set;
            refreshMyWatchlistData(set);
        }catch (Exception e){
            Log.e(TAG, "error in my MARKET STREAMS fragment data fetch");
        }

        // Sent even when the fetch failed, so split-screen setup then runs with the previous data
        // or with null.
        if ( handler !=null)
            handler.sendEmptyMessage(MSG_SET_UP_TABLE_MODE);

    }



    /**
     * Asks each card to refresh its watchlist data with the current context. An empty array does
     * nothing; a null array throws, and receiveData's catch absorbs it.
     */
    private void refreshMyWatchlistData( BaseCard[] set ){
        if (set.length >0 ){
                for (int i = 0 ; i< set.length ; i++){
                    set[i].refreshMyWatchlistData(getContext());
                }
        }
    }

    @Override
    public void onCardToggle(String uid) {

    }

    @Override
    public void onUpdate(Object sender) {
        // Posting to the main looper runs the reload on the UI thread, whatever thread called
        // onUpdate. The null check covers a callback that arrives before the adapter exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                    if ( mAdapter != null )
                        mAdapter.prepLoadData(SequenceProcess.FIRST);
            }
        });

    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    /**
     * Acts only when the host activity is in split screen: opens the first symbol, or clears
     * split_screen_market_container when the list is empty.
     */
    @Override
    public void setUpTabletLanscapeMode() {
        if ( getActivity() instanceof OnActivityLandscapeTablet ){
            OnActivityLandscapeTablet activity = (OnActivityLandscapeTablet)getActivity();


            if (activity.isScreenSplit()) {

                // data is null until the first successful receiveData, so a call before that
                // clears the pane. With cards [A, B], A is opened.
                if ( data !=null && data.length>0)
                    activity.handleMarketIndexCardClick(data[0]);
                else {
                    FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.split_screen_market_container);
                    frameLayout.removeAllViews();
                }
            }
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
        }

        if (!isVisibleToUser && isResumed()) {
        }


        if (!isVisibleToUser) {
        }
    }





    @Override
    public int getLayoutResourceId() {
        // This layout must contain the name, action_add_streams and card_view_container ids that
        // the code above looks up.
        return R.layout.fragment_my_watchlist;
    }



    @Override
    public void onDestroy() {
        // Removes the listener that onCreateView registered, after the superclass teardown.
        super.onDestroy();
        ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().removeDataChangeListener(this);
    }
}
