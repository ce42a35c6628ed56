/*
 * Shows the user's saved streams as a horizontal ribbon of cards, with pull-to-refresh turned off.
 * It runs no loaders; the cards come from the host activity's MyStreamsHelper, which it listens to
 * from onCreateView. Both onResume and every onUpdate post receiveData(null, 0) to the main
 * thread, so each change, or each return to the screen, rebuilds the whole ribbon.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class MyStreamsRibbonFragment extends BaseRecyclerFragment  implements MyStreamsHelper.DataChangeListener {

    private static final String TAG = MyStreamsRibbonFragment.class.getSimpleName();



    /**
     * Always created with an empty argument bundle.
     */
    public static MyStreamsRibbonFragment newInstance(  ){
        MyStreamsRibbonFragment fragment = new MyStreamsRibbonFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initDataset( new int[0] , FragmentCallType.MyStreamRibbon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().addDataChangeListener(this);
        return  super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reapplied on each resume: refresh is disabled, the layout is switched to horizontal,
        // then a reload is posted through onUpdate.
        super.fetchRefreshLayout().setEnabled(false);


        super.overrideLayoutManagerType(LayoutManagerType.LINEAR_HORIZONTAL_LAYOUT_MANAGER);


        onUpdate(null);
    }



    /**
     * Returns the layout xml resource id for which content to inflate.
     *
     * @return id of layout resource to inflate
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.base_recycle_no_margin;
    }






    @Override
    public void receiveData(Cursor data, int loaderId) {


        try {
            // The cursor plays no part in the content. A NullPointerException, for example when
            // getActivity() returns null after detaching, is printed and the old cards stay; other
            // exceptions propagate.
            getmAdapter().resetData( ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().fetchMyListAsCardsForMyRibbon() );
        }catch (NullPointerException e){
            e.printStackTrace();
        }


        // Any non-null cursor passed in is closed; onUpdate passes null.
        if ( data !=null)
            data.close();

    }

    @Override
    public void onCardToggle(String uid) {

    }


    @Override
    public void onUpdate(Object sender) {
        // Runs the rebuild on the UI thread; the loader id 0 is never inspected.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiveData(null,0);
            }
        });
    }



    @Override
    public Bundle getQuery(SequenceProcess process) {
        // No loaders run, so there is no query.
        return null;
    }


    @Override
    public void onDestroy() {
        // Removes the listener that onCreateView registered.
        super.onDestroy();
        ((CNNMoneyBaseTrackingActivity) getActivity()).getmMyStreamsHelper().removeDataChangeListener(this);
    }
}
