/*
 * Loads a slice of a nested-set stream tree from the content provider and regroups it into cards
 * for a browse list. onCreate reads the left and right bounds from the arguments and starts the
 * loader, and getQuery builds the query for the FIRST step. receiveData walks the rows in left
 * order, collecting loose streams, top-level categories and the direct children of each category.
 * It then passes the cards and two payload maps, keyed by position in the final card list, to the
 * adapter.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseBrowseRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one nested-set range of the stream tree: the streams directly inside it in one row, then
 * each top-level category with its direct children.
 */
public class BrowseStreamsFragment extends BaseBrowseRecyclerFragment {

    /**
     * Nested-set bounds of the range; only rows strictly inside them are loaded.
     */
    private int left;
    private int right;

    public static BrowseStreamsFragment getInstance(Bundle b) {
        BrowseStreamsFragment f = new BrowseStreamsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        left = getArguments().getInt("left", 0);
        // With no arguments the range runs from 0 to 1000.
        right = getArguments().getInt("right", 1000);

        int[] lstLoaderIds = { CNNMoneyRefreshFactory.fetchLoaderId(1144343) };
        initDataset(lstLoaderIds, FragmentCallType.BrowseStreams);
    }

    /**
     * Only FIRST gets a query; for any other step every value in the bundle stays null.
     */
    @Override
    public Bundle getQuery(SequenceProcess sequence) {
        Uri uri = null;
        String[] projection = null;
        String where = null;
        String[] args = null;
        String orderBy = null;

        switch (sequence) {
            case FIRST:
                uri = CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE;
                projection = FullStreamTreeTable.getProjection();
                where = FullStreamTreeTable.getColumnLeft() + ">?" +
                        " AND " + FullStreamTreeTable.getColumnRight() + "<? ";
                // The strict bounds leave out the node whose own coordinates are left and right,
                // so the range's root never appears. The values go in as bound arguments.
                args = new String[]{String.valueOf(left), String.valueOf(right)};
                // Ordering by left gives a pre-order walk in which each parent comes before all of
                // its descendants, and receiveData relies on that.
                orderBy = FullStreamTreeTable.getColumnLeft() + " ASC ";
                break;
            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("observerUri", uri);
        bundle.putStringArray("projection", projection);
        bundle.putString("where", where);
        bundle.putStringArray("args", args);
        bundle.putString("order_by", orderBy);
        return bundle;
    }

    @Override
    public void receiveData(Cursor cursor, int sequence) {
        // Returns without changes if the loader gave no cursor or the adapter does not exist yet.
        if (cursor == null || mAdapter == null)
            return;

        ArrayList<BaseCard> dataset = new ArrayList<>();
        ArrayList<BaseCard> streams = new ArrayList<>();
        // Keyed by the category's index in dataset before the stream container is put in front.
        HashMap<Integer, ArrayList<BaseCard>> children = new HashMap<>();

        // bounds of the open top-level category and of its last inner category
        int catLeft = -1, catRight = -1, innerLeft = -1, innerRight = -1;

        // Rewinds so that a cursor already read by an earlier delivery is walked from its first
        // row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnType()));
            int l = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnLeft()));
            int r = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnRight()));
            boolean isCategory = "category".equalsIgnoreCase(type);

            // Tests whether the row is inside the open top-level category; catRight starts at -1,
            // so this is false before the first category. Example: category 2..11 holds inner
            // category 3..8 with stream 4..5, then stream 9..10. Row 3..8 becomes a child and sets
            // the inner bounds, 4..5 is skipped, and 9..10 fails 10<8, so it is added as a direct
            // child.
            if (l > catLeft && r < catRight) {
                // deeper than a direct child of the category: left to the sub-category screen
                if (l > innerLeft && r < innerRight)
                    continue;
                BaseCard child = createCard(cursor, isCategory
                        ? CNNMoneyStreamConfiguration.CARD_TYPE.browse_inner_category
                        : CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream);
                // During the loop only categories are added to dataset, so the open category is
                // its last entry and its list already exists.
                children.get(dataset.size() - 1).add(child);
                if (isCategory) {
                    // Only the latest inner category is kept; in pre-order a later row is either
                    // inside it or entirely past it.
                    innerLeft = l;
                    innerRight = r;
                }
            } else if (isCategory) {
                // A category outside the open one starts a new group and clears the inner bounds.
                dataset.add(createCard(cursor, CNNMoneyStreamConfiguration.CARD_TYPE.browse_category));
                children.put(dataset.size() - 1, new ArrayList<BaseCard>());
                catLeft = l;
                catRight = r;
                innerLeft = innerRight = -1;
            } else {
                // A stream outside every category lies directly in the range.
                streams.add(createCard(cursor, CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream));
            }
        }

        // the streams directly in the range come first, in one container card
        HashMap<Integer, BaseCard[]> streamPayload = new HashMap<>();
        // Child lists keyed by final adapter position.
        HashMap<Integer, BaseCard[]> payload = new HashMap<>();
        int offset = 0;
        if (!streams.isEmpty()) {
            streamPayload.put(0, streams.toArray(new BaseCard[streams.size()]));
            // The container card has an empty id and title; its streams travel in streamPayload
            // under key 0.
            dataset.add(0, new GenericCard("", CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream_container.name(), "", ""));
            // Putting the container first shifts every category down by one, so each children key
            // is moved by offset: a category at index 0 ends up under key 1.
            offset = 1;
        }
        for (Integer position : children.keySet()) {
            ArrayList<BaseCard> list = children.get(position);
            payload.put(position + offset, list.toArray(new BaseCard[list.size()]));
        }

        mAdapter.setDataAdapter(dataset.toArray(new BaseCard[dataset.size()]), payload, streamPayload);
    }

    /**
     * Builds a card from the cursor's current row; the caller chooses the card type, and every
     * other field comes from the same row's columns.
     */
    private BaseCard createCard(Cursor cursor, CNNMoneyStreamConfiguration.CARD_TYPE type) {
        BaseCard card = new GenericCard(
                cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUid())),
                type.name(),
                "",
                cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnName())));
        card.setLeftCoord(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnLeft())));
        card.setRightCoord(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnRight())));
        card.setUrl(cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUrl())));
        // Stored as ints in the table and passed on unchanged.
        card.setHasThumbImage(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasThumb())));
        card.setHasEntitlementImage(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasEntitlementImage())));
        card.setTicker(cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnTicker())));
        return card;
    }
}
