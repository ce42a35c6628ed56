/*
 * Shows the user's saved streams as cards, either as a draggable grid with Edit, Cancel and Done
 * buttons or as a simple column, chosen by the isSimpleView argument. loadMyStreamData rebuilds
 * the cards from MyStreamsHelper when the loader delivers data and when the helper reports a
 * change that did not come from this fragment's adapter. Each rebuild pushes the array into the
 * adapter and sends a handler message that, on a split tablet screen, opens the first stream.
 * Removal state lives in the adapter's item-to-remove map and in its filter manager's delete flag,
 * and the three button handlers keep both in step. The fragment registers as a helper listener in
 * onCreateView and unregisters in onDestroy.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseDragableRecyclerFragment;
import com.cynovan.cnnmoney.base.interfaces.OnActivityLandscapeTablet;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment displays all a users streams
 */
public class ManageStreamsFragment extends BaseDragableRecyclerFragment implements MyStreamsHelper.DataChangeListener
{
    private static final String TAG = ManageStreamsFragment.class.getSimpleName();

    /**
     * Message code that makes the handler below run setUpTabletLanscapeMode after
     * updateCardsOnChange resets the cards.
     */
    public static int MSG_SET_UP_TABLE_MODE = 1357;

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * fragment; queued messages run after the current call returns.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_SET_UP_TABLE_MODE)
            {
                setUpTabletLanscapeMode();
            }
        }
    };

    /**
     * Column width passed to calculateNumberColumns in getSpanCount, together with the
     * manage_number_column integer resource.
     */
    public static final int COLUMN_WIDTH_IN_DP = 116;

    /**
     * When true, this selects the base layout, span count and a divider, and it drops the edit
     * buttons and the add-stream card.
     */
    private boolean isSimpleView;
    public static final String SIMPLE_VIEW = "isSimpleView";

    private Button btnDone;
    private Button btnEdit;
    private Button btnCancel = null;

    public static ManageStreamsFragment newInstance(Bundle b)
    {
        ManageStreamsFragment f = new ManageStreamsFragment();
        f.setArguments(b);

        return f;
    }
  /**
   * Cards from the last loadMyStreamData; null until the first load, and updateCardsOnChange
   * returns early while it is null.
   */
  private GenericCard[] data;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must be read before onCreateView, because getLayoutResourceId and getSpanCount
        // depend on it. The Bundle given to newInstance must not be null, or this call throws.
        isSimpleView = getArguments().getBoolean(SIMPLE_VIEW, false);
        // Starts from an empty id array; the cards come from loadMyStreamData instead.
        super.initDataset(new int[0], FragmentCallType.ManageStreams);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        // Leaving the screen unmarks any streams queued for removal and exits edit mode.
        cancelStreamRemoval();
    }



    /**
     * This should be called to load all the user's my streams
     */
    private void loadMyStreamData()
    {
        // The LinkedHashMap is iterated in insertion order, so the cards appear in the order
        // MyStreamsHelper returns them.
        LinkedHashMap<String, MyStreamsHelper.MSObject> myStreams = MyStreamsHelper.fetchMyStreams();


        List<GenericCard> lstData = new ArrayList<>();

        if(myStreams.size() > 0)
        {
            for (Map.Entry<String, MyStreamsHelper.MSObject> entry : myStreams.entrySet())
            {
                MyStreamsHelper.MSObject value = entry.getValue();
                // Cards are built only while attached to an activity; when detached, data ends up
                // empty.
                if (getActivity() != null)
                {
                    // The stream UID serves as the card id and, below, as the content uid too.
                    GenericCard _card = new GenericCard(value.getUID(), "", "", value.getTitle());
                    if (isSimpleView)
                    {
                        _card.setCardType(CNNMoneyStreamConfiguration.CARD_TYPE.stream_no_dragable.name());
                    }
                    else
                    {
                        _card.setCardType(CNNMoneyStreamConfiguration.CARD_TYPE.stream_dragable.name());
                    }
                    _card.setContentUid(value.getUID());
                    _card.setUrl(value.getURL());
                    _card.setDataOnly(value.getDataOnly());
                    _card.setHasThumbImage(value.getHasThumbImage());
                    _card.setHasEntitlementImage(value.getHasEntitlementImage());
                    _card.setTicker(value.getSymbol());
                    _card.setNotifications(value.getReceiveNotifications());
                    lstData.add(_card);
                    boolean shouldReloadStream = CNNMoneyRefreshFactory.doesMyStreamRequiresUpdate(value);
                    if (shouldReloadStream)
                    {
                        Log.d(TAG, " will reload stream NOW " + _card.getCardTitle());
                        if (((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline())
                        {

                        }
                    }
                }
            }
        }
        else if(getActivity() != null && !isSimpleView)
        {
            //No streams, so load up card for adding more streams
            GenericCard _card = new GenericCard("garbageuniquestringforadstreamscard", CNNMoneyStreamConfiguration.CARD_TYPE.stream_add_stream.name(), "", getResources().getString(R.string.add_more_topics_chicklet));
            // With no saved streams in the full view, a single add-stream card with a fixed id and
            // no content uid or url fills the list. In simple view, the list stays empty.
            _card.setContentUid(null);
            _card.setUrl(null);
            _card.setDataOnly("0");
            _card.setHasThumbImage(1);
            _card.setHasEntitlementImage(0);
            _card.setTicker("");
            _card.setNotifications(0);
            lstData.add(_card);
        }

        // Every reload leaves delete mode and reruns the filter before the new cards reach the
        // adapter; mAdapter must already exist here.
        setButtonVisible(false);

        data = lstData.toArray(new GenericCard[0]);
        updateCardsOnChange();
    }

    protected void updateCardsOnChange()
    {
        if (data == null)
            return;
        // With no adapter, the reset is skipped but the tablet message is still sent.
        if(mAdapter != null)
            mAdapter.resetDataSet(data);

        if(handler != null)
            handler.sendEmptyMessage(MSG_SET_UP_TABLE_MODE);
    }

    /**
     * Asks MyStreamsHelper afresh instead of using data, so the add-stream placeholder card never
     * counts as a stream.
     */
    private boolean checkIfThereAreStreams()
    {
        boolean ret = false;
        LinkedHashMap<String, MyStreamsHelper.MSObject> myStreams = MyStreamsHelper.fetchMyStreams();
        if(myStreams.size() > 0)
        {
            ret = true;
        }
        return ret;
    }


    /**
     * The cursor and loader id are ignored; any delivery triggers a full rebuild from
     * MyStreamsHelper.
     */
    @Override
    public void receiveData(Cursor data, int loaderId)
    {
        loadMyStreamData();
    }

    @Override
    public Bundle getQuery(SequenceProcess process)
    {
        // No loader query is built; the cards come from MyStreamsHelper.
        return null;
    }

    @Override
    public void onUpdate(Object sender)
    {
        // Changes made through this fragment's own adapter are skipped because the list already
        // shows them. Other senders may call from any thread, so the reload is posted to the main
        // looper.
        if(sender == mAdapter)
        {
            //No need update UI since UI already updated!
        }
        else
        {
            // We must pass the contexts main looper to the Handler
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMyStreamData();
                }
            });
        }
    }

    @Override
    public void onCardToggle(String uid)
    {

    }


    @Override
    public int getLayoutResourceId()
    {
        //  if my streams is in its simple mode, i.e. just a column of my streams, then use base class
        if (isSimpleView)
        {
            // Simple view uses the base layout; the full view's layout holds the edit buttons.
            return super.getLayoutResourceId();
        }

        return R.layout.fragment_cnnmoney_stream_base_dragable;
    }

    public void setUpTabletLanscapeMode()
    {
        // Acts only for a host implementing OnActivityLandscapeTablet whose screen is split. In
        // that case it hands the first card to the host's stream click handler.
        if(getActivity() instanceof OnActivityLandscapeTablet)
        {
            OnActivityLandscapeTablet activity = (OnActivityLandscapeTablet) getActivity();
            if (activity.isScreenSplit())
            {
                //its split in 2
                if (data != null && data.length > 0)
                {
                    // When no streams exist, data[0] is the add-stream placeholder; this check
                    // keeps it from being opened.
                    if(checkIfThereAreStreams())
                    {
                        activity.handleStreamClick(data[0]);
                    }
                }
            }
         }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isResumed())
        {
        }
        else if(!isVisibleToUser && isResumed())
        {
            // hidden while resumed, so drop any pending removal
            cancelStreamRemoval();
        }
    }

    @Override
    public void isVisibleToUser(){
        Log.d(TAG, "isVisibleToUser " + this.toString());
        // Unlike the stream fragments, this does not call super.isVisibleToUser.
        handleMyStreamsTrackingEvent();
    }


    /**
     * Sends the my streams tracking event through the {@link CNNMoneyStream} activity
     */
    public void handleMyStreamsTrackingEvent()
    {
        // The instanceof check makes this do nothing under another host or when detached, since
        // getActivity is then null.
        if(getActivity() instanceof CNNMoneyStream)
        {
            ((CNNMoneyStream) getActivity()).handleMyStreamsTrackingEvent();
        }
    }


    @Override
    protected int getSpanCount()
    {
        if (isSimpleView)
        {
            return super.getSpanCount();
        }
        Log.d(TAG, "getSpanCount");
        // Column count comes from the manage_number_column resource, the recycler view and a 116
        // dp column width.
        return BaseRecyclerViewAdapter.calculateNumberColumns(getContext(), mRecyclerView, getResources().getInteger(R.integer.manage_number_column), ManageStreamsFragment.COLUMN_WIDTH_IN_DP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only the full view looks up the three buttons; in simple view they stay null and
        // handleButtonVisibility does nothing.
        if(!isSimpleView)
        {
            btnDone = (Button) view.findViewById(R.id.btn_done);
            btnEdit = (Button) view.findViewById(R.id.btn_edit);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel);

            // Edit enters delete mode, Cancel unmarks queued cards, and Done removes them.
            InstrumentationCallbacks.setOnClickListenerCalled(btnEdit, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                   setButtonVisible(true);
                }
            });
            InstrumentationCallbacks.setOnClickListenerCalled(btnCancel, new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    cancelStreamRemoval();
                }
            });
            InstrumentationCallbacks.setOnClickListenerCalled(btnDone, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    completeStreamRemoval();
                }
            });

        }
        else{
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        }
        ((CNNMoneyBaseTrackingActivity)getActivity()).getmMyStreamsHelper().addDataChangeListener(this);
        return view;
    }

   /**
    * Leaves delete mode first, then unmarks each queued card and empties the queue. With no
    * adapter or an empty queue, only the buttons change.
    */
   private void cancelStreamRemoval() {
        //Cancel removing streams
       setButtonVisible(false);
       if (mAdapter != null && mAdapter.getItemToRemove() != null && mAdapter.getItemToRemove().size() > 0)
       {
           for (BaseCard card : mAdapter.getItemToRemove().values())
           {
               card.setDeleted(false);
           }
           mAdapter.getItemToRemove().clear();

       }
   }

    /**
     * Each queued card goes to the activity's handleAddAndRemoveStreams with fixed tracking
     * labels. The queue is then emptied and delete mode is left. The host must be a
     * CNNMoneyBaseTrackingActivity, or the cast throws.
     */
    private void completeStreamRemoval() {
        //Done removing streams
        CNNMoneyBaseTrackingActivity _act = (CNNMoneyBaseTrackingActivity)getActivity();

        if (mAdapter != null && mAdapter.getItemToRemove() != null && mAdapter.getItemToRemove().size() > 0)
        {
            for (BaseCard card : mAdapter.getItemToRemove().values())
            {
                _act.handleAddAndRemoveStreams(card, "my stream", "no value set", CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"), "my streams");
             }

            // The map is cleared after the loop, so it is not changed while it is being iterated.
            mAdapter.getItemToRemove().clear();

        }

        setButtonVisible(false);
    }

    /**
     * Shows Cancel and Done in delete mode and Edit otherwise, and hides all three when the user
     * has no streams. Nothing happens until onCreateView has found all three buttons.
     */
    private void handleButtonVisibility()
    {
        if (btnDone != null && btnEdit != null && btnCancel != null)
        {
            boolean _isFound = checkIfThereAreStreams();
            if(_isFound)
            {
                // The filter manager's delete flag, set in setButtonVisible, decides which buttons
                // show.
                if (mAdapter.getFilterManager().isVisibleDelete())
                {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.GONE);
                }
                else
                {
                    btnCancel.setVisibility(View.GONE);
                    btnDone.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                //Hide all
                btnCancel.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the delete-mode flag on the adapter's filter manager, updates the buttons from it,
     * and reruns the filter with an empty query. Entering edit mode also logs a page view.
     */
    private void setButtonVisible(boolean isVisible) {
        mAdapter.getFilterManager().setVisibleDelete(isVisible);
        handleButtonVisibility();
        mAdapter.getFilterManager().filterRequest("");
        if(isVisible)
        {
            // Yields the page name "my streams:editing".
            SegmentManager.getInstance().eventPageView("my streams" + ":editing");
        }
    }

    @Override
    public void logMove(BaseCard fromCard, BaseCard toCard)
    {
        // Only fromCard's uid and title are reported, as an edit in my streams.
        SegmentManager.getInstance().eventStreamManage(fromCard.getUid(), fromCard.getCardTitle(), "edit", "my streams");
    }

     @Override
    public void onDestroy()
    {
        // Unregisters the listener added in onCreateView, so later helper changes no longer reach
        // this fragment; the activity must still be a CNNMoneyBaseTrackingActivity.
        super.onDestroy();
        ((CNNMoneyBaseTrackingActivity)getActivity()).getmMyStreamsHelper().removeDataChangeListener(this)
        ;
    }

}
