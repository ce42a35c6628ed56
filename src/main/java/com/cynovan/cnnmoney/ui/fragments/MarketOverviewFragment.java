/*
 * Builds the market overview grid: a fixed "my market" card, then one card per row of the market
 * stream section table. The base class queries that table using getQuery's FIRST bundle.
 * receiveData turns the cursor into cards, resets the adapter, calls refreshContent to see whether
 * sections should be fetched again, and closes the cursor. Like the other stream fragments, it
 * listens to the host activity's MyStreamsHelper and reloads on each change. On a split-screen
 * tablet it opens the first saved symbol after new sections arrive. When the page becomes visible
 * it refreshes, shows a one-time coach mark on phones and sends a tracking event to the host.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.base.interfaces.OnActivityLandscapeTablet;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketStreamSectionTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentLandscapeTablet;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketOverviewFragment extends BaseRecyclerFragment implements MyStreamsHelper.DataChangeListener, OnFragmentLandscapeTablet {
        private static final String TAG = MarketOverviewFragment.class.getSimpleName();
        /**
         * Used both as the boolean preference key and as the coach mark view's tag. The leading
         * space is part of the string, so every lookup must use this constant rather than retyping
         * the text.
         */
        public static final String  MARKET_COACHMARK = " marketCoachMark";


    /**
     * Message code the handler below reacts to.
     */
    public static int MSG_SET_UP_TABLE_MODE = -34256;


    /** PRIVATE INSTANCES */
        List<BaseCard> sections = new ArrayList();


    /**
     * Same deferral as in the other stream fragments: split-screen setup runs from a message after
     * receiveData returns.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_SET_UP_TABLE_MODE)
                setUpTabletLanscapeMode();
        }
    };

        public static MarketOverviewFragment newInstance(Bundle b){
            MarketOverviewFragment fragment = new MarketOverviewFragment();
            fragment.setArguments(b);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // One loader id obtained from CNNMoneyRefreshFactory.fetchLoaderId. receiveData
                // does not check ids, so every loader result is treated as section data.
                int[] lstLoaderIds = { CNNMoneyRefreshFactory.fetchLoaderId(98721) };
                super.initDataset(lstLoaderIds, FragmentCallType.MarketOverview);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

                view.setBackgroundResource(R.color.list_background);
                 ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().addDataChangeListener(this);

                return  view;
        }


    /**
     * Requests a market section refresh when online, due for an update and market data is stored.
     */
    @Override
    public void refreshContent() {
        if ( ((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline() ) {

            if ( CNNMoneyRefreshFactory.doesMarketSectionRequiresUpdate(getContext()) ) {
                // A fetch starts only if the stored market_data string is non-empty; a missing
                // value reads as "" and skips it.
                String data               = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("market_data","");
                boolean okToRefresh = !data.equalsIgnoreCase("") ;
                if ( okToRefresh){
                    Log.d(TAG, " will attempt to refresh market section");
                     CNNMoneyStreamImmediateService.getMarketStream(getContext());
                }
            }

        }

        // The base refresh runs in every case, after the optional service request.
        super.refreshContent();
    }


    @Override
    public void receiveData(Cursor data, int loaderId) {

        // The loader id is not inspected.
        updateMarketSectionWithCursor(data);


    }


    /**
     * Sections are rebuilt only from a non-empty cursor; a null or empty cursor leaves the
     * previous cards in the adapter. Either way, refreshContent runs afterwards and the cursor is
     * closed, so callers must not reuse it.
     */
    private void updateMarketSectionWithCursor(Cursor cursor){

        if ( cursor != null && cursor.getCount()>0) {

            sections.clear();

            // Fixed first card for the user's market list, with section id "0". Table rows follow
            // it, so a cursor with three rows gives four cards.
            BaseCard baseCard = new GenericCard("",
                    CNNMoneyStreamConfiguration.CARD_TYPE.market_my_streams.name(), "", getContext().getResources().getString( R.string.shortcut_long_label_my_market));
            baseCard.setMarketSectionName(getContext().getResources().getString( R.string.shortcut_long_label_my_market));
            baseCard.setMarketSectionId("0");
            sections.add(baseCard);

            // Reads name and uid by column index from each row. Iteration starts from the cursor's
            // current position, which is before the first row for a fresh cursor.
            while (cursor.moveToNext()) {
                BaseCard card = new GenericCard("",
                        CNNMoneyStreamConfiguration.CARD_TYPE.market_section.name(), "", "");
                card.setMarketSectionName( cursor.getString(cursor.getColumnIndex(MarketStreamSectionTable.getColumnName() ))  );
                card.setMarketSectionId(cursor.getString(cursor.getColumnIndex(MarketStreamSectionTable.getColumnUid())));
                sections.add(card);
            }

            mAdapter.resetData(sections.toArray(new BaseCard[0]));


            // Split-screen setup is queued only after sections were actually rebuilt.
            if ( handler !=null)
                handler.sendEmptyMessage(MSG_SET_UP_TABLE_MODE);


        }
        // Runs whether or not the cursor had rows, so an empty table can still start a fetch.
        refreshContent();

        if ( cursor !=null )
            cursor.close();

    }



    @Override
    protected int getSpanCount() {
        // Column count comes from resources, so it can differ between configurations such as
        // screen size or orientation.
        return getResources().getInteger(R.integer.recyclerview_market_span);
    }

    @Override
    public Bundle getQuery(SequenceProcess process) {
        // Every part starts null. Only FIRST fills in the section URI and projection, so any other
        // process gives a bundle of nulls. where, args and order_by always stay null, so all rows
        // come back in the provider's default order.
        Uri             URI            = null;
        String[]        PROJECTION     = null;
        String          WHERE          = null;
        String[]        ARGS           = null;
        String          ORDER_BY       = null;

        switch (process) {

            case FIRST:
                URI            = CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STREAM_SECTION;
                PROJECTION     = MarketStreamSectionTable.getProjection();
                break;
        }

            Bundle bundle = new Bundle();
            bundle.putParcelable("observerUri", URI);
            bundle.putStringArray("projection", PROJECTION);
            bundle.putString("where", WHERE);
            bundle.putStringArray("args", ARGS);
            bundle.putString("order_by", ORDER_BY);

            return bundle;
    }





    @Override
    public void setUpTabletLanscapeMode() {
        if ( getActivity() instanceof OnActivityLandscapeTablet ){
            OnActivityLandscapeTablet  activity = (OnActivityLandscapeTablet) getActivity();
            if (activity.isScreenSplit()){

                // Reads the saved symbols straight from the helper, not from sections. When there
                // are none, nothing happens and the side pane keeps what it showed.
                BaseCard[] set = ((CNNMoneyBaseTrackingActivity) activity).getmMyStreamsHelper().fetchMyListAsCardsForMarkets();
                if ( set !=null &&  set.length >0)
                    activity.handleMarketIndexCardClick(set[0]);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {

        }
        else if (!isVisibleToUser && isResumed()) {
        }
        else if (!isVisibleToUser ) {
        }
    }


    @Override
    public void onCardToggle(String uid) {

    }

    @Override
    public void onUpdate(Object sender) {
        // Runs the reload on the UI thread; the null check covers a change that arrives before the
        // adapter exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ( mAdapter != null )
                    mAdapter.prepLoadData(SequenceProcess.FIRST);
            }
        });
    }

    @Override
    public void isVisibleToUser() {
        Log.d(TAG, "isVisibleToUser " + toString() );
        refreshContent();

        handleCoachMarkCheck();
        handleMyMarketsTrackingEvent();
    }


    public void handleMyMarketsTrackingEvent(){
        // Only a CNNMoneyStream host receives the event.
        if ( getActivity() instanceof CNNMoneyStream) {
            CNNMoneyStream activity = (CNNMoneyStream) getActivity();
            activity.handleMyMarketsTrackingEvent();
        }
    }



    /**
     * Returns the layout xml resource id for which content to inflate.
     *
     * @return id of layout resource to inflate
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_market_overview;
    }



    /**
     * Phones only. While the coach mark flag is true, this locks the screen to portrait and lays
     * the coach mark over the window; tapping it clears the flag, removes it and frees the
     * orientation.
     */
    private void handleCoachMarkCheck(){

        if (!CNNMoneyBaseTrackingActivity.isTablet(getContext()) ) {

            boolean needsCoachMarks = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(MARKET_COACHMARK,true);
            // The tag lookup on the decor view stops a second overlay while one is already shown.
            // The preference defaults to true, so the mark shows until it is dismissed once.
            if ( needsCoachMarks && getActivity().getWindow().getDecorView().findViewWithTag(MARKET_COACHMARK) == null) {


                if (getActivity() instanceof CNNMoneyBaseTrackingActivity) {

                    // Inflated without a parent and added straight to the window's decor view, so
                    // it lies over the whole activity content.
                    LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.coach_markets_layout, null);
                    final ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
                    layout.setTag(MARKET_COACHMARK);

                    InstrumentationCallbacks.setOnClickListenerCalled(layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // apply() saves in the background, but the in-memory value is already
                            // false for the next check.
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(MARKET_COACHMARK,false).apply();
                            decor.removeView(v);

                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        }
                    });

                    decor.addView(layout);
                    // Portrait is requested after the overlay is added and stays in force until
                    // the overlay is tapped.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }



    @Override
    public void onDestroy() {
        // Removes the listener that onCreateView registered.
        super.onDestroy();

        ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().removeDataChangeListener(this);
    }
}
