/*
 * Runs a two-step search as the user types. On each text change, the FIRST loader step runs a
 * ticker search for the text and splits the rows into stream cards and symbol cards, recording
 * their uids. It then requests the SECOND step, whose query reads the full stream tree for those
 * uids. When that result arrives, each card gets its entitlement and thumbnail flags by uid, and
 * the list is rebuilt with a title card before each non-empty section. lstStream, lstSymbol and
 * lstUid carry state from the first step to the second, so the SECOND result must follow a
 * loadStream() call.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseDragableRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseDragableRecyclerFragment {
    private static final String TAG = SearchFragment.class.getSimpleName();
    public static final String TEXT_TO_SEARCH = "textToSearch";

    private EditText editText;
    private String textToSearch;
    /**
     * Cards from the latest ticker search, split by data_only: lstSymbol holds the "true" rows and
     * lstStream the rest; both are filled in loadStream() and read in setEntitlementValue().
     */
    List<BaseCard> lstStream;
    List<BaseCard> lstSymbol;
    /**
     * Uids of the latest search rows, used to build the IN clause of the SECOND query.
     */
    List<String> lstUid;
    /**
     * Two loader ids, indexed by each SequenceProcess step's getValue(), so receiveData() can tell
     * the ticker-search step from the stream-tree step.
     */
    private int[] lstLoaderIds;

    /**
     * @param b the fragment arguments
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(Bundle b) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textToSearch = getArguments().getString(TEXT_TO_SEARCH,"");
        lstLoaderIds = new int[] {CNNMoneyRefreshFactory.fetchLoaderId(1033231),
                CNNMoneyRefreshFactory.fetchLoaderId(1132220)};
        initDataset(lstLoaderIds, FragmentCallType.SearchCard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        editText = (EditText)rootView.findViewById(R.id.text_to_search);
        editText.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change stores the new text and restarts the chain at FIRST, whose
                // result then runs loadStream().
                setTextToSearch(editText.getText().toString());
                mAdapter.prepLoadData(SequenceProcess.FIRST);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search;
    }

    @Override
    public Bundle getQuery(SequenceProcess process) {
        // Only SECOND builds a query; FIRST and any other step get a bundle whose entries are all
        // null.
        Uri URI = null;
        String[] PROJECTION = null;
        String WHERE = null;
        String[] ARGS = null;
        String ORDER_BY = null;

        switch (process) {
            case SECOND:
                URI = CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE;
                PROJECTION = FullStreamTreeTable.getProjection();
                // With no uids, WHERE and ARGS stay null and no uid filter is passed. With uids
                // {"a","b"}, the helper builds an IN clause over the uid column, and the same
                // array supplies its arguments.
                if(lstUid != null && !lstUid.isEmpty()){
                    String[] uids = lstUid.toArray(new String[0]);
                    WHERE = CNNMoneyArrayUtil.createInClauseFromWhere(uids, FullStreamTreeTable.getColumnUid());
                    ARGS = uids;
                }
                break;
            default:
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
    public void receiveData(Cursor data, int loaderId) {
        // Results are routed by loader id: the FIRST loader triggers a new ticker search, the
        // SECOND delivers stream-tree rows, and any other id is ignored.
        if (lstLoaderIds[SequenceProcess.FIRST.getValue()] == loaderId) {
            loadStream();
        } else if (lstLoaderIds[SequenceProcess.SECOND.getValue()] == loaderId) {
            setEntitlementValue(data);
        }
    }

    /**
     * Runs the ticker search for the current text, rebuilds all three lists, and then requests the
     * SECOND step for the uids found. With blank text the cursor is null, the lists stay empty and
     * SECOND is not requested.
     */
    private void loadStream() {
        Cursor myCursor = getTickerSearchResults();
        String uid;
        String dataOnly;
        lstStream = new ArrayList<>();
        lstSymbol = new ArrayList<>();
        lstUid = new ArrayList<>();
        if (myCursor != null) {
            while (myCursor.moveToNext()) {
                uid = myCursor.getString(myCursor.getColumnIndex("id"));
                dataOnly = myCursor.getString(myCursor.getColumnIndex("data_only"));
                // Rows with a null or empty id are skipped entirely, so they neither join lstUid
                // nor become cards.
                if(uid != null && !uid.isEmpty()){
                    lstUid.add(uid);
                    // Only the exact lowercase "true" sends a row to lstSymbol; null or any other
                    // value counts as a stream.
                    if(dataOnly != null && dataOnly.equals("true"))
                        createGenericCard(lstSymbol, myCursor);
                    else
                        createGenericCard(lstStream, myCursor);
                }
            }
            //Query the stream tree for the found UIDs
            mAdapter.prepLoadData(SequenceProcess.SECOND);
        }
        // The cursor is closed here, after every row has been copied into a card.
        if (myCursor != null && !myCursor.isClosed()) {
            myCursor.close();
        }
    }

    /**
     * Copies entitlement and thumbnail flags from the stream-tree rows onto the cards by uid. It
     * then shows stream matches and symbol matches, each under its own title card. It relies on
     * loadStream() having set lstStream and lstSymbol first.
     */
    private void setEntitlementValue(Cursor data) {
        Map<String, Integer> entitlementMap = new HashMap<>(); //this is to map the UID with the entitlement picture
        Map<String, Integer> thumbnailMap = new HashMap<>(); //this is to map the UID with the thumbnail picture

        createImagesMap(data, entitlementMap, thumbnailMap);

        // A card whose uid has no stream-tree row keeps the flags it was created with.
        for (BaseCard card : lstStream) {
            if(card.getUid() != null && !card.getUid().trim().isEmpty()){
                if(entitlementMap.containsKey(card.getUid()))
                    card.setHasEntitlementImage(entitlementMap.get(card.getUid()));

                if(thumbnailMap.containsKey(card.getUid()))
                    card.setHasThumbImage(thumbnailMap.get(card.getUid()));
            }
        }

        for (BaseCard card : lstSymbol) {
            if(card.getUid() != null && !card.getUid().trim().isEmpty()){
                if(entitlementMap.containsKey(card.getUid()))
                    card.setHasEntitlementImage(entitlementMap.get(card.getUid()));

                if(thumbnailMap.containsKey(card.getUid()))
                    card.setHasThumbImage(thumbnailMap.get(card.getUid()));
            }
        }

        // A section and its title appear only when that list has cards; with both lists empty, the
        // list is reset to no cards.
        List<BaseCard> lst = new ArrayList<>();
        if(lstStream != null && !lstStream.isEmpty()){
            lst.add(createTitleCard(getResources().getString(R.string.search_stream_matches)));
            lst.addAll(lstStream);
        }
        if(lstSymbol != null && !lstSymbol.isEmpty()){
            lst.add(createTitleCard(getResources().getString(R.string.search_symbol_matches)));
            lst.addAll(lstSymbol);
        }
        // lst.size() counts the one or two title cards as well as the matches.
        if(lst.size() > 0)
            SegmentManager.getInstance().eventSearchTermEntry(textToSearch.trim(), lstStream.size(), lstSymbol.size(), lst.size());
        mAdapter.resetDataSet(lst.toArray(new GenericCard[0]));
    }

    /**
     * Fills both maps from the stream-tree cursor, keyed by uid. A uid that appears twice keeps
     * the values of its last row, and a null cursor leaves both maps empty.
     */
    private void createImagesMap(Cursor data, Map<String, Integer> entitlementMap, Map<String, Integer> thumbnailMap) {
        //Create a map with the UIDs and the images (texts) to use to identify the correct one
        if (data != null) {
            while (data.moveToNext()) {
                String key = data.getString(data.getColumnIndex(FullStreamTreeTable.getColumnUid()));
                int entitlementValue = data.getInt(data.getColumnIndex(FullStreamTreeTable.getColumnHasEntitlementImage()));
                int thumbnailValue = data.getInt(data.getColumnIndex(FullStreamTreeTable.getColumnHasThumb()));

                entitlementMap.put(key, entitlementValue);
                thumbnailMap.put(key, thumbnailValue);
            }
        }
    }

    /**
     * Builds a card from the cursor's current row and appends it to lst. The card type is
     * search_symbol_card when data_only is exactly "true" and search_stream_card otherwise, which
     * matches the split in loadStream().
     */
    private void createGenericCard(List<BaseCard> lst, Cursor data){
        GenericCard card = new GenericCard(data.getString(data.getColumnIndex("id")), "", "", data.getString(data.getColumnIndex("stream_name")));
        card.setUrl(data.getString(data.getColumnIndex("url")));
        card.setCompanyName(data.getString(data.getColumnIndex("stream_name")));
        card.setTicker(data.getString(data.getColumnIndex("symbol")));
        card.setDataOnly(data.getString(data.getColumnIndex("data_only")));
        if("true".equals(card.getDataOnly())){
            card.setCardType(CNNMoneyStreamConfiguration.CARD_TYPE.search_symbol_card.name());
        } else {
            card.setCardType(CNNMoneyStreamConfiguration.CARD_TYPE.search_stream_card.name());
        }
        lst.add(card);
    }

    /**
     * Returns null for blank text so no search runs; otherwise the untrimmed text is what gets
     * searched.
     */
    private Cursor getTickerSearchResults(){
        if (!getTextToSearch().trim().isEmpty()) {
            return CNNMoneyStreamImmediateService.getTickerSearchResults(getContext().getApplicationContext(), getTextToSearch());
        }
        return null;
    }

    private GenericCard createTitleCard(String title){
        GenericCard cardTitle = new GenericCard("",CNNMoneyStreamConfiguration.CARD_TYPE.search_title_card.name(),"",title);
        cardTitle.setCompanyName(title);
        return cardTitle;
    }

    public String getTextToSearch() {
        return textToSearch;
    }

    public void setTextToSearch(String textToSearch) {
        this.textToSearch = textToSearch;
    }
}
