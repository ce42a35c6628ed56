/*
 * Shows a flat grid of onboarding stream cards for a list of uids supplied by
 * CNNMoneyStreamImmediateService. getQuery builds an IN clause over those uids against the full
 * stream tree, and the base class's loader passes the resulting cursor to receiveData.
 * updateTreeDisplay turns each row into one card, drops repeated uids and hands the array to the
 * adapter. The grid layout manager is set after the first layout pass, so the column count can use
 * the measured width.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OnboardStreamFragment extends BaseRecyclerFragment {

    /**
     * Column width in dp used by getSpanCount.
     */
    public static final int COLUMN_WIDTH_IN_DP = 116;

    private static final String TAG = OnboardStreamFragment.class.getSimpleName();

    //original data from db
    private BaseCard[] data;


    public static OnboardStreamFragment getInstance( Bundle b ) {
        OnboardStreamFragment f = new OnboardStreamFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same loader id as the nested onboarding fragment; its cursor comes back through
        // receiveData.
        int[] lstLoaderIds = { CNNMoneyRefreshFactory.fetchLoaderId(1144342) };
        initDataset(lstLoaderIds, FragmentCallType.OnboardStream);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs once after the first layout, so getSpanCount measures a laid-out RecyclerView; the
        // API 16 check picks whichever removal method exists.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        //At this Point the layout is complete and the
                        //dimensions of recyclerView and any child views are known.
                        setRecyclerViewLayoutManager(BaseRecyclerFragment.LayoutManagerType.GRID_LAYOUT_MANAGER);
                    }
                });

        return rootView;
    }

    @Override
    public void receiveData(Cursor data, int loaderId) {
        updateTreeDisplay(data);
    }

    private void updateTreeDisplay(Cursor cursor) {
        // An empty or missing cursor leaves the current cards in place.
        if (cursor == null || cursor.getCount() <= 0)
            return;

        // The map only detects repeated uids, while fnlList keeps the cards in cursor order.
        LinkedHashMap<String, BaseCard> lstCards = new LinkedHashMap<>();
        List<BaseCard> fnlList = new ArrayList<>();

        while (cursor.moveToNext()) {

            BaseCard card = new GenericCard(
                    cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUid())),
                    CNNMoneyStreamConfiguration.CARD_TYPE.onboard_stream.name(),
                    "",
                    cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnName()))
            );
            card.setUrl (cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUrl())));
            card.setTicker(cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnTicker())));
            card.setChild(true);
            card.setHasThumbImage(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasThumb())));

            // keep only the first card for each uid
            BaseCard _test = lstCards.put(card.getUid(), card);

            // put returns the card previously stored for that uid, so null means this uid is new;
            // for rows A, B, A the grid shows A and then B, once each.
            if(_test == null) {
                fnlList.add(card);
            }

        }

        lstCards.clear();
        // The array is the only state kept; both temporary collections are cleared.
        data = fnlList.toArray(new BaseCard[0]);
        fnlList.clear();

        updateCardsOnChange();
    }

    public void updateCardsOnChange() {
        if( this.data != null )
            this.mAdapter.resetData(this.data);
    }

    @Override
    protected int getSpanCount() {
        // Unlike the nested fragment, no upper limit on columns is applied.
        return BaseRecyclerViewAdapter.calculateNumberColumns(
                getContext(),
                mRecyclerView,
                getResources().getInteger(R.integer.manage_number_column),
                COLUMN_WIDTH_IN_DP);

    }


    @Override
    public Bundle getQuery(SequenceProcess process) {
        Uri URI = null;
        String[] PROJECTION = null;
        String WHERE = null;
        String[] ARGS = null;
        String ORDER_BY = null;

        switch ( process ) {
            case FIRST: {

                // No ORDER_BY is set for this query, so cards appear in whatever order the
                // provider returns the rows.
                String[] uids = CNNMoneyStreamImmediateService.getOnboardStreamFromUrl(getContext());

                URI = CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE;
                PROJECTION = FullStreamTreeTable.getProjection();
                WHERE = CNNMoneyArrayUtil.createInClauseFromWhere(uids,FullStreamTreeTable.getColumnUid());
                ARGS = uids;
                break;
            }
            // Other steps return a bundle whose entries are all null.
            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("observerUri",URI);
        bundle.putStringArray("projection",PROJECTION);
        bundle.putString("where",WHERE);
        bundle.putStringArray("args",ARGS);
        bundle.putString("order_by",ORDER_BY);

        return bundle;
    }

}
