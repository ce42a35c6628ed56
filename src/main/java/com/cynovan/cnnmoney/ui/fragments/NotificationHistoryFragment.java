/*
 * Lists stored notification alerts in a single-column list, read from the notification list
 * content URI. The base class runs the one loader described by getQuery. receiveData accepts only
 * results from that loader's id and turns each row into an alert card. After each accepted result
 * it closes the cursor and, if CNNMoneyRefreshFactory says the history is due, asks
 * CNNMoneyStreamImmediateService to fetch the alert list again. When the host is
 * NotificationHistoryActivity, it also passes the first card to the activity.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.NotificationListTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.activities.NotificationHistoryActivity;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.ui.custom.SimpleDividerItemDecoration;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

public class NotificationHistoryFragment extends BaseRecyclerFragment {
    private static final String TAG = NotificationHistoryFragment.class.getSimpleName();
    private String     mAlertUrl;
    /**
     * Holds the single loader id. receiveData indexes it with SequenceProcess.FIRST's value, which
     * must be 0 to stay in range.
     */
    private         int[] lstLoaderIds;

    public static NotificationHistoryFragment newInstance(Bundle b){
        NotificationHistoryFragment fragment = new NotificationHistoryFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments that newInstance supplies; a missing url key gives "".
        mAlertUrl = getArguments().getString("url","");

        lstLoaderIds = new int[]{ CNNMoneyRefreshFactory.fetchLoaderId(11342542) };
        super.initDataset(lstLoaderIds, FragmentCallType.NotificationHistory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);


        // Uses the divider's default drawable, unlike the dark divider in the market list.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        return  view;
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }


    @Override
    public void receiveData(Cursor data, int loaderId) {

        // Results carrying any other loader id are ignored.
        if (lstLoaderIds[SequenceProcess.FIRST.getValue()] == loaderId )
            updateNotificationCards(data);

    }


    /**
     * A null cursor skips the card rebuild but still leads to the update check at the end.
     */
    private void updateNotificationCards(Cursor cursor){

                if ( cursor != null ) {

                    // Sized from getCount and filled by cursor position, so row n lands at index
                    // n; three rows fill indices 0 to 2. Every slot is filled only if the cursor
                    // starts before its first row.
                    GenericCard[] baseCard = new GenericCard[cursor.getCount()];
                    while (cursor.moveToNext()) {

                        // The uid is used both as the card id and as its content uid, and the
                        // title becomes the card text. Each card is marked as not data-only and
                        // given a thumbnail flag of 1.
                        GenericCard card = new GenericCard(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnUid()))
                                , CNNMoneyStreamConfiguration.CARD_TYPE.notification_alert.name(), "", cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnTitle())));
                        card.setContentUid(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnUid())));
                        card.setUrl(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnUrl())));
                        card.setShareUrl(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnShare())));
                        card.setPublishedDate(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnSent())));
                        card.setBody(cursor.getString(cursor.getColumnIndex(NotificationListTable.getColumnBody())));
                        card.setDataOnly("false");
                        card.setHasThumbImage(1);

                        baseCard[cursor.getPosition()] = card;
                    }

                    mAdapter.resetData(baseCard);

                    // The host activity receives the first card only when at least one alert
                    // exists.
                    if ( getActivity() instanceof NotificationHistoryActivity && baseCard.length>0 )
                            ((NotificationHistoryActivity) getActivity()).alertsLoaded(baseCard[0]);

                }

                // Checks isClosed first, so an already closed cursor is not closed again.
                if (cursor != null && !cursor.isClosed() )
                    cursor.close();




                // Runs for every accepted result, including a null cursor, so an empty history can
                // still start a fetch.
                updateNotificationsHistory();


    }

    private void updateNotificationsHistory(){

        if ( CNNMoneyRefreshFactory.doesNotificationHistoryRequiresUpdate(getContext() )) {
            CNNMoneyStreamImmediateService.fetchNotificationAlertsList(getContext());
        }
    }


    @Override
    public Bundle getQuery(SequenceProcess process) {
        // Both branches build the same bundle: the notification list URI and projection with no
        // filter, arguments or ordering. Any process value therefore queries the whole table in
        // the provider's default order.
        Bundle bundle = new Bundle();

        switch (process) {
            case FIRST:

                bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_NOTIFICATION_LIST);
                bundle.putStringArray("projection", NotificationListTable.getProjection() );
                bundle.putString("where", null);
                bundle.putStringArray("args",null );
                bundle.putString("order_by", null );

                break;

            default:

                bundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_NOTIFICATION_LIST);
                bundle.putStringArray("projection", NotificationListTable.getProjection() );
                bundle.putString("where", null);
                bundle.putStringArray("args",null );
                bundle.putString("order_by", null );
        }

        return bundle;
    }
}
