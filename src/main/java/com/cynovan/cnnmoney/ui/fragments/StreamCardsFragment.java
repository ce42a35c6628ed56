/*
 * Shows one stream's cards in a recycler list, fed by two loaders whose ids are created in
 * onCreate. getQuery builds both queries: FIRST reads the stream row for uid, and SECOND reads the
 * card rows whose stream column equals uid. receiveData routes each finished cursor by loader id.
 * updateStream takes ticker, uid and title from the stream row, starts the card load and may
 * refresh from the network. updateCardsForStream turns card rows into GenericCard objects for the
 * adapter, which reports scrolling back through logScrollCompletion for analytics.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseRecyclerFragment;
import com.cynovan.cnnmoney.base.interfaces.ScrollCompletionLogger;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.db.tables.StreamTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

public class StreamCardsFragment extends BaseRecyclerFragment implements ScrollCompletionLogger {
    private static final String TAG = StreamCardsFragment.class.getSimpleName();
    /**
     * Two loader ids, compared in receiveData against the id stored for each sequence; this array
     * stays null unless onCreate finds both url and uid.
     */
    private int[] lstLoaderIds;
    protected String ticker;
    /**
     * Taken from the my_stream_view argument; it only affects the grid span count.
     */
    private boolean myStreamView = false;
    /**
     * Adapter position of the last card that produced an analytics event; positions at or below it
     * are ignored, so scrolling back up logs nothing again.
     */
    private int mScrollCompletionPosition = 0;
    protected String url;

    public StreamCardsFragment() {

    }

    public static StreamCardsFragment newInstance(Bundle args) {
        StreamCardsFragment fragment = new StreamCardsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments default to empty strings, so the check below compares against empty
        // rather than null.
        url = getArguments().getString("url", "");
        uid = getArguments().getString("uid", "");
        title = getArguments().getString("title_tag", "");
        myStreamView = getArguments().getBoolean("my_stream_view", false);

        // Loaders are set up only when both url and uid are present; otherwise no dataset is
        // initialised and no scroll logger is attached.
        if (!url.equalsIgnoreCase("") && !uid.equalsIgnoreCase("")) {
            lstLoaderIds = new int[2];
            lstLoaderIds[0] = CNNMoneyRefreshFactory.fetchLoaderId(239581);
            lstLoaderIds[1] = CNNMoneyRefreshFactory.fetchLoaderId(9581);

            initDataset(lstLoaderIds, FragmentCallType.StreamCards);
            mAdapter.setScrollLogger(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.list_background);

        return view;
    }

    /**
     * Handles the FIRST cursor. Each matching row overwrites ticker, uid and title, so with
     * several rows the last one wins. Only a non-empty result asks the adapter to prepare SECOND,
     * whose query selects cards by the uid just read. refreshContent and the stream-view event run
     * even for an empty or null cursor, then with the uid and title from the arguments.
     */
    protected void updateStream(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ticker = cursor.getString(cursor.getColumnIndex(StreamTable.getColumnTicker()));
                uid = cursor.getString(cursor.getColumnIndex(StreamTable.getColumnUid()));
                title = cursor.getString(cursor.getColumnIndex(StreamTable.getColumnName()));
            }

            mAdapter.prepLoadData(SequenceProcess.SECOND);
        }

        refreshContent();

        if (cursor != null) {
            cursor.close();
        }

        SegmentManager.getInstance().eventStreamView(uid, title);
    }

    @Override
    public void receiveData(Cursor cursor, int loaderId) {
        // Picks the handler by matching the loader id; an id matching neither sequence is only
        // closed.
        if (lstLoaderIds[SequenceProcess.FIRST.getValue()] == loaderId) {
            updateStream(cursor);
        } else if (lstLoaderIds[SequenceProcess.SECOND.getValue()] == loaderId) {
            updateCardsForStream(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Builds one GenericCard per row into an array of exactly getCount() slots, each at its cursor
     * position; e.g. a 3-row cursor fills data[0], data[1] and data[2] in row order. An empty or
     * null cursor leaves the adapter's cards unchanged.
     */
    private void updateCardsForStream(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            BaseCard[] data = new GenericCard[cursor.getCount()];
            while (cursor.moveToNext()) {
                GenericCard card = new GenericCard(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnUid())),
                        cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnCardType())),
                        cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnCardSubType())),
                        cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentHeadline()))
                );

                card.setContentUid(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentUid())));
                card.setUrl(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentUrl())));
                card.setStream(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnStream())));
                card.setSource(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentSource())));
                card.setPublisheddate(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentPublished())));
                card.setShowTimestamp(cursor.getInt(cursor.getColumnIndex(StreamCardTable.getColumnShowContentPublished())));
                card.setHasMainImage(cursor.getInt(cursor.getColumnIndex(StreamCardTable.getColumnHasMainImage())));
                card.setTicker(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnTickerSymbol())));
                card.setTweetId(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentTwitterId())));
                card.setShareUrl(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentShareUrl())));
                card.setCompanyName(getResources().getString(R.string.app_name));

                card.setStreamAttribution(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnStreamAttribution())));

                card.setSummary(cursor.getString(cursor.getColumnIndex(StreamCardTable.getColumnContentSummary())));
                // Parent stream id and name come from the fields set in onCreate or updateStream,
                // not from the card row.
                card.setParentStreamId(uid);
                card.setParentStreamName(title);

                data[cursor.getPosition()] = card;
            }

            // Replaces the adapter's whole card list.
            mAdapter.resetData(data);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void refreshContent() {
        // Network fetch happens only when the app reports being online, the refresh factory says
        // the stream is due, and url is non-empty; if any check fails, the stored data stays as
        // shown.
        if (((CNNMoneyStreamApplication) getActivity().getApplication()).areWeOnline()) {
            if (CNNMoneyRefreshFactory.doesStreamRequiresUpdate(getContext())) {
                if (url != null && !url.equalsIgnoreCase("")) {
                    Log.d(TAG, " refreshing stream: " + url);
                    CNNMoneyStreamImmediateService.fetchStreamAndCards(getContext(), url);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.get(getContext()).clearMemory();
    }

    @Override
    protected int getSpanCount() {
        return myStreamView
                ? getResources().getInteger(R.integer.my_stream_recyclerview_span)
                : super.getSpanCount();
    }

    @Override
    public Bundle getQuery(final SequenceProcess process) {
        // Every value starts null, so a sequence other than FIRST or SECOND yields a bundle of
        // nulls.
        Uri URI = null;
        String[] PROJECTION = null;
        String WHERE = null;
        String[] ARGS = null;
        final String ORDER_BY = null;

        Bundle bundle;

        switch (process) {

            case FIRST:
                URI = CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_STORE;
                PROJECTION = StreamTable.getProjection();
                WHERE = StreamTable.getColumnUid() + "=? ";
                ARGS = new String[]{uid};
                break;
            case SECOND:
                URI = CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE;
                PROJECTION = StreamCardTable.getProjection();
                // Cards are matched on their stream column against the same uid the FIRST query
                // looks up.
                WHERE = StreamCardTable.getColumnStream() + "=? ";
                ARGS = new String[]{uid};
                break;

            default:
                break;
        }

        bundle = new Bundle();

        // ORDER_BY is always null, so no sort order is requested.
        bundle.putParcelable("observerUri", URI);
        bundle.putStringArray("projection", PROJECTION);
        bundle.putString("where", WHERE);
        bundle.putStringArray("args", ARGS);
        bundle.putString("order_by", ORDER_BY);

        return bundle;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // clear Glide's memory cache when the fragment is hidden while resumed
        if (!isVisibleToUser || !isResumed()) {
            if (!isVisibleToUser && isResumed()) {
                Glide.get(getContext()).clearMemory();
            }
        }
    }

    /**
     * Called by the adapter with the position reached and the list size. Since
     * mScrollCompletionPosition starts at 0 and must be exceeded, position 0 never logs.
     */
    @Override
    public void logScrollCompletion(int position, int itemCount) {
        // ignore single visible item
        if (itemCount > 1) {
            // do not log reverse scroll
            if (mScrollCompletionPosition < position) {
                // Converts the zero-based position to a one-based card number, e.g. position 9
                // becomes card 10.
                int pos = position + 1;

                // get card type
                CNNMoneyStreamConfiguration.CARD_TYPE type = CNNMoneyStreamConfiguration.CARD_TYPE.fromString(mAdapter.getItem(position).getCardType());

                // log the first nine cards, then every 10th card, maximum of 50
                if ((pos < 10 || pos % 10 == 0)
                        && pos <= 50
                        && (type == CNNMoneyStreamConfiguration.CARD_TYPE.article
                        || type == CNNMoneyStreamConfiguration.CARD_TYPE.video
                        || type == CNNMoneyStreamConfiguration.CARD_TYPE.tweet)) {
                    // Traced: position 8 gives card 9 and logs (below 10); position 19 gives 20
                    // and logs; position 14 gives 15 and is skipped; position 59 gives 60, over
                    // the cap. Other card types never log here and leave the marker unchanged.
                    SegmentManager.getInstance().eventCardView(getStreamId(), getStreamName(), pos);
                    mScrollCompletionPosition = position;
                    Log.d(TAG, "logPosition " + pos);
                }

                // log the hit of the bottom
                if (pos == itemCount) {
                    // Fires when the card number equals itemCount, i.e. the last card, whatever
                    // its type and past the 50 cap; e.g. 12 cards end at position 11.
                    SegmentManager.getInstance().eventHitStreamBottom(getStreamId(), getStreamName());
                    mScrollCompletionPosition = position;
                    Log.d(TAG, "logPosition bottom");
                }
            }
        }
    }
}
