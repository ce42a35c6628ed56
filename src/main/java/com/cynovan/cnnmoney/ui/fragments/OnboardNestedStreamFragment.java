/*
 * Shows one branch of the stream tree as a grid of selectable category cards, each carrying the
 * streams directly under it as children. The fragment's left and right arguments are the
 * nested-set bounds of that branch, and getQuery turns them into a content-provider query for
 * every row strictly inside them, sorted by left coordinate. The base class's loader hands the
 * resulting cursor to receiveData. updateTreeDisplay walks that cursor in one pass, grouping rows
 * under the latest top-level category, and then pushes the category array to the adapter. Checked
 * category uids survive recreation through the saved-state bundle and are reapplied to freshly
 * built cards, and getSelectedStreams reads the checked cards back as a flat list of their
 * children.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnboardNestedStreamFragment extends BaseRecyclerFragment {

    /**
     * Target column width in dp, passed to the column calculation in getSpanCount.
     */
    public static final int COLUMN_WIDTH_IN_DP = 116;

    private static final String TAG = OnboardNestedStreamFragment.class.getSimpleName();

    /**
     * Nested-set bounds of the branch to show, read in onCreate and bound as query parameters in
     * getQuery; a row belongs to the branch only when its left is greater than left and its right
     * is less than right.
     */
    private int left;
    private int right;

    /**
     * Uids restored from the saved-state bundle; updateTreeDisplay marks any category card whose
     * uid matches one of them, ignoring case, as checked.
     */
    private ArrayList<String> checkedCategories = new ArrayList<>();

    /**
     * Rebuilt for every cursor: maps a category's index in the built category list to the child
     * cards gathered under it.
     */
    private HashMap<Integer, List<BaseCard>> categoryPayload;
    /**
     * Holds streams that lie outside every category, stored under the single key 0 once the last
     * row is reached.
     */
    private HashMap<Integer, List<BaseCard>> streamPayload;
    //original data from db
    private BaseCard[] data;



    /**
     * Attaches the bundle that carries the left and right bounds read in onCreate.
     */
    public static OnboardNestedStreamFragment getInstance(Bundle b) {
        OnboardNestedStreamFragment f = new OnboardNestedStreamFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without these keys the bounds fall back to 0 and 1000.
        left = getArguments().getInt("left", 0);
        right = getArguments().getInt("right",1000);

        // A single loader is registered; the base class asks getQuery what to load and delivers
        // the cursor to receiveData.
        int[] lstLoaderIds = { CNNMoneyRefreshFactory.fetchLoaderId(1144342) };
        initDataset(lstLoaderIds, FragmentCallType.OnboardStream);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The grid layout manager is set only after the first layout pass, so getSpanCount can
        // measure the real RecyclerView width; the listener removes itself, so this runs once.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // offer removeGlobalOnLayoutListener.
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

        // Restored uids only take effect the next time updateTreeDisplay builds cards.
        if (savedInstanceState != null) {
            ArrayList<String> checkedList = savedInstanceState.getStringArrayList("onboarding_list");
            if (checkedList != null) {
                checkedCategories.clear();
                checkedCategories.addAll(checkedList);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved before the first cursor arrives, so a later restore finds no list and
        // keeps the current selection.
        if (data != null) {
            ArrayList<String> checked = new ArrayList<>();
            for (BaseCard b : data) {
                if (b.isChecked()) {
                    checked.add(b.getUid());
                }
            }
            savedInstanceState.putStringArrayList("onboarding_list", checked);
        }
    }

    /**
     * Every loader result, whatever its id, rebuilds the whole grid.
     */
    @Override
    public void receiveData(Cursor data, int loaderId) {
        updateTreeDisplay(data);
    }

    /**
     * Builds one card per top-level category and attaches its nearest nested items as children,
     * relying on rows arriving in ascending left order, so a parent always precedes its
     * descendants. innerLeft and innerRight hold the bounds of the current top item, and subLeft
     * and subRight those of the last collected child. Example with rows CatA(1,10), S1(2,5),
     * S2(3,4), S3(6,9), CatB(11,20), S4(12,13): S1 and S3 go under CatA, S2 is skipped because it
     * lies inside S1, CatB stores CatA's list under key 0, and S4 is stored under key 1.
     */
    private void updateTreeDisplay(Cursor cursor) {
        // An empty cursor leaves the existing cards untouched.
        if (cursor == null || cursor.getCount() <= 0)
            return;

        // replace any previous data with the contents of the cursor
        if (this.data != null) {
            this.data = null;
        }

        // New maps for each cursor, so children from an earlier load never carry over.
        categoryPayload = new HashMap<>();
        streamPayload = new HashMap<>();

        ArrayList<BaseCard> catList = new ArrayList<>();
        ArrayList<BaseCard> streamList = new ArrayList<>();

        BaseCard card = null;

        int innerLeft = left;
        int innerRight = right;

        // Starting at -1 makes the first inner row always pass the right >= subRight test.
        int subLeft = -1;
        int subRight = -1;

        ArrayList<BaseCard> _stList = new ArrayList<>();

        String type, name, uid, url, ticker;
        int _left, _right;
        // key is the catList index of the current category; stKey stays 0.
        int hasImages, hasEntitlementImage, key = 0, stKey = 0;

        while (cursor.moveToNext()) {

            name = cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnName()));
            _left = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnLeft()));
            _right = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnRight()));
            type = cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnType()));
            uid = cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUid()));
            url = cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUrl()));
            hasImages = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasThumb()));
            hasEntitlementImage = cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasEntitlementImage()));
            ticker = cursor
                    .getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnTicker()));

            // The first row sets the bounds of the current top item, so the following rows can be
            // tested against it.
            if( cursor.getPosition() == 0) {
                innerLeft = _left;
                innerRight = _right;
                if( type.equalsIgnoreCase("category")) {
                    Log.e(TAG, key + " : " + type.toUpperCase() + " - TOP ITEM: " + _left + " : " + _right + " : " + name);
                    card = new GenericCard(
                            uid,
                            CNNMoneyStreamConfiguration.CARD_TYPE.onboard_stream.name(),
                            "",
                            name
                    );
                    card.setLeftCoord(_left);
                    card.setRightCoord(_right);
                    card.setUrl (url);
                    card.setChild(true);
                    card.setHasThumbImage(hasImages);
                    card.setHasEntitlementImage(hasEntitlementImage);

                    catList.add(card);
                    // A leading category lands at index 0 of catList, which matches the initial
                    // key of 0.
                    continue;
                } else if( type.equalsIgnoreCase("stream")) {
                    Log.e(TAG, key + " : " + type.toUpperCase() + " - TOP ITEM: " + _left + " : " + _right + " : " + name);
                    card = new GenericCard(
                            uid,
                            CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name(),
                            "",
                            name
                    );
                    card.setLeftCoord(_left);
                    card.setRightCoord(_right);
                    card.setUrl (url);
                    card.setChild(true);
                    card.setHasThumbImage(hasImages);
                    card.setHasEntitlementImage(hasEntitlementImage);
                    card.setTicker(ticker);

                    // Unlike the category case there is no continue here, so this row also reaches
                    // the checks below; its left equals innerLeft, so it takes the else branch and
                    // is added to streamList as well.
                    _stList.add(card);
                }
            }

            // The row lies strictly inside the current top item.
            if(
                    _left > innerLeft &&
                            _right < innerRight
                    ) {
                // items nested inside the last collected inner item are skipped
                if( _left <= subLeft ||
                        _right >= subRight) {
                    // Remembering the collected child's bounds lets later rows be compared against
                    // it: a later sibling has a larger right, as S3(6,9) does after S1(2,5), and
                    // so passes.
                    subLeft = _left;
                    subRight = _right;

                    Log.d(TAG, type.toUpperCase() + " - - - - INNER ITEM: " + _left + " : " + _right + " : " + name);
                    // Inner categories and inner streams both become browse_stream cards; only
                    // streams get a ticker.
                    if( type.equalsIgnoreCase("category")) {
                        card = new GenericCard(
                                uid,
                                CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name(),
                                "",
                                name
                        );
                        card.setLeftCoord(_left);
                        card.setRightCoord(_right);
                        card.setUrl (url);
                        card.setChild(true);
                        card.setHasThumbImage(hasImages);
                        card.setHasEntitlementImage(hasEntitlementImage);

                        _stList.add(card);
                    } else if( type.equalsIgnoreCase("stream")) {
                        card = new GenericCard(
                                uid,
                                CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name(),
                                "",
                                name
                        );
                        card.setLeftCoord(_left);
                        card.setRightCoord(_right);
                        card.setUrl (url);
                        card.setChild(true);
                        card.setHasThumbImage(hasImages);
                        card.setHasEntitlementImage(hasEntitlementImage);
                        card.setTicker(ticker);

                        _stList.add(card);
                    }
                }

            } else {
                // Any row outside the current top item starts a new top-level entry.
                if (type.equalsIgnoreCase("category")) {

                    // A copy is stored because _stList is cleared and reused for the next
                    // category.
                    List<BaseCard> _stCards = new ArrayList<>();
                    _stCards.addAll(_stList);
                    categoryPayload.put(key, _stCards);

                    _stList.clear();

                    card = new GenericCard(
                            uid,
                            CNNMoneyStreamConfiguration.CARD_TYPE.onboard_stream.name(),
                            "",
                            name
                    );
                    card.setLeftCoord(_left);
                    card.setRightCoord(_right);
                    card.setUrl (url);
                    card.setChild(true);
                    card.setHasThumbImage(hasImages);
                    card.setHasEntitlementImage(hasEntitlementImage);

                    catList.add(card);
                    // The new category's children go under key, which is set to its index in
                    // catList.
                    key = catList.size() - 1;

                    // Later rows are now tested against this category's bounds; subLeft and
                    // subRight keep their old values, and a following row with a larger right
                    // still passes that check.
                    innerLeft = _left;
                    innerRight = _right;
                } else if( type.equalsIgnoreCase("stream")) {
                    // A top-level stream outside any category goes to streamList instead of
                    // becoming a grid card.
                    card = new GenericCard(
                            uid,
                            CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name(),
                            "",
                            name
                    );
                    card.setLeftCoord(_left);
                    card.setRightCoord(_right);
                    card.setUrl (url);
                    card.setChild(true);
                    card.setHasThumbImage(hasImages);
                    card.setHasEntitlementImage(hasEntitlementImage);
                    card.setTicker(ticker);

                    streamList.add(card);
                }
                Log.e(TAG, key + " : " + type.toUpperCase() + " b - TOP ITEM: " + _left + " : " + _right + " : " + name);
            }

            // The last row stores the children gathered for the current category, and the outside
            // streams, since no later category boundary will do it.
            if( cursor.isLast() ) {
                List<BaseCard> _stCards = new ArrayList<>();
                _stCards.addAll(_stList);
                categoryPayload.put(key, _stCards);

                _stList.clear();

                List<BaseCard> _streamCards = new ArrayList<>();
                _streamCards.addAll(streamList);
                streamPayload.put(stKey, _streamCards);

                streamList.clear();

                card = new GenericCard(
                        uid,
                        CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream_container.name(),
                        "",
                        name
                );
                card.setLeftCoord(_left);
                card.setRightCoord(_right);
                card.setUrl(url);
                card.setChild(true);
                card.setHasThumbImage(hasImages);
                card.setHasEntitlementImage(hasEntitlementImage);
            }
        }

        // Only categories become grid cards, and each one's position here equals the key it was
        // given in categoryPayload.
        this.data = new BaseCard[catList.size()];
        catList.toArray(this.data);

        for (int i = 0; i < this.data.length; i++) {
            BaseCard category = this.data[i];
            // A category with nothing stored under its index gets null children, which
            // getSelectedStreams skips.
            category.setChildren(categoryPayload.get(i));

            // Reapplies the saved selection by uid; on a first start the list is empty.
            if (checkedCategories.size() > 0) {
                for (String id : checkedCategories) {
                    if (category.getUid().equalsIgnoreCase(id)) {
                        category.setChecked(true);
                    }
                }
            }
        }

        updateCardsOnChange();
    }

    /**
     * Hands the latest cards to the adapter; before any cursor has arrived it does nothing.
     */
    public void updateCardsOnChange() {
        if( this.data != null )
            this.mAdapter.resetData(this.data);
    }

    @Override
    protected int getSpanCount() {
        // Columns follow the measured RecyclerView width and the configured resource value, capped
        // at 4.
        return Math.min(
                BaseRecyclerViewAdapter.calculateNumberColumns(
                        getContext(),
                        mRecyclerView,
                        getResources().getInteger(R.integer.manage_number_column),
                        COLUMN_WIDTH_IN_DP),
                4);
    }


    @Override
    public Bundle getQuery(SequenceProcess process) {
        Uri URI = null;
        String[] PROJECTION = null;
        String WHERE = null;
        String[] ARGS = null;
        String ORDER_BY = null;

        // Only the FIRST step has a query; any other step yields a bundle whose entries are all
        // null.
        switch ( process ) {
            case FIRST:
                URI = CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE;
                PROJECTION = FullStreamTreeTable.getProjection();
                // The strict comparisons exclude the branch root itself, whose bounds equal left
                // and right; the ? placeholders take their values from ARGS in order.
                WHERE = FullStreamTreeTable.getColumnLeft() + ">?" +
                        " AND " + FullStreamTreeTable.getColumnRight() + "<? ";
                ARGS = new String[]{String.valueOf(left),String.valueOf(right)};
                // updateTreeDisplay depends on this ordering, because a parent must come before
                // everything nested in it.
                ORDER_BY = FullStreamTreeTable.getColumnLeft() + " ASC ";
                break;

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

    /**
     * The category cards themselves are not included, and an empty list comes back before any data
     * has loaded.
     */
    public List<BaseCard> getSelectedStreams() {

        List<BaseCard> selectedCards = new ArrayList<>();
        if( this.data == null )
            return selectedCards;

        // a checked category selects all of its children
        for( BaseCard category : this.data ) {

            if( category == null ) continue;

            if (category.isChecked() && category.getChildren( ) != null) {

                for( BaseCard child : category.getChildren() ) {
                    selectedCards.add(child);
                }

            }
        }

        return selectedCards;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_nested_onboarding_recycle;
    }
}
