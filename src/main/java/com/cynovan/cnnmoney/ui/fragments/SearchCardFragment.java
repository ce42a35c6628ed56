/*
 * Shows search results of one card type in a recycler list. The card type and the search text come
 * from the fragment arguments. getUrl() picks a URL template from the default shared preferences,
 * based on the card type and on whether the text holds a space. receiveData() fetches that URL
 * through CNNMoneyStreamImmediateService and turns each result row into a GenericCard. The text
 * can be replaced later through setTextToSearch() and is kept across recreation in the saved
 * instance state, so each later receiveData() call searches the newest text.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseDragableRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.FragmentCallType;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.SequenceProcess;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchCardFragment extends BaseDragableRecyclerFragment {
    private static final String TAG = SearchCardFragment.class.getSimpleName();
    public static final String CARD_TYPE_PARAMETER = "cardTypeParameter"; //this indicates the type name of the card that we should render
    public static final String TEXT_TO_SEARCH = "textToSearch";

    /**
     * Card type name read from the arguments; it selects the URL template in getUrl() and is set
     * as the type of every result card.
     */
    private String cardType;
    private String textToSearch;

    /**
     * @param b the fragment arguments
     * @return A new instance of fragment SearchCardFragment.
     */
    public static SearchCardFragment newInstance(Bundle b) {
        SearchCardFragment fragment = new SearchCardFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment needs arguments, as
        // newInstance() sets them; both values default to an empty string when absent.
        cardType = getArguments().getString(CARD_TYPE_PARAMETER,"");
        textToSearch = getArguments().getString(TEXT_TO_SEARCH,"");

        // No loader ids are passed; results come from the URL fetched in receiveData() rather than
        // from a query bundle.
        initDataset(new int[] {}, FragmentCallType.SearchStreamCard);
    }

    /**
     * Returns the search URL for the trimmed text, or an empty string when the text is blank. For
     * example, "apple inc" with search_stream_card contains a space, so the
     * "url_search_streams_multiple" template is read and its {{search_term}} placeholder becomes
     * "apple+inc".
     */
    public String getUrl() {
        String url = "";
        String text = textToSearch.trim();
        if(!text.isEmpty()){
            String name = "";
            // A single space anywhere in the trimmed text selects the "_multiple" variant of the
            // template.
            boolean isMultiple = text.indexOf(" ") != -1;
            if(CNNMoneyStreamConfiguration.CARD_TYPE.search_stream_card.name().equals(cardType)){
                if(isMultiple){
                    name = "url_search_streams_multiple";
                } else {
                    name = "url_search_streams";
                }
            } else if(CNNMoneyStreamConfiguration.CARD_TYPE.search_symbol_card.name().equals(cardType)){
                if(isMultiple){
                    name = "url_search_symbols_multiple";
                } else {
                    name = "url_search_symbols";
                }
            } else if(CNNMoneyStreamConfiguration.CARD_TYPE.search_market_card.name().equals(cardType)) {
                if(isMultiple){
                    name = "url_search_market_multiple";
                } else {
                    name = "url_search_market";
                }
            }

            // A template missing from preferences yields an empty URL.
            url = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(name, "");
            String encodedText = "";
            // If encoding fails, the exception is only logged and the placeholder is replaced with
            // an empty string.
            try {
                encodedText = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "error encoding " + e.getMessage());
            }
            url = url.replace("{{search_term}}", encodedText);
        }
        return url;
    }

    @Override
    public Bundle getQuery(SequenceProcess process) {
        return null;
    }

    @Override
    public void receiveData(Cursor data, int loaderId) {
        // The loader cursor is not used; rows are fetched directly for getUrl(), and a null result
        // leaves the shown list unchanged.
        Cursor myCursor = CNNMoneyStreamImmediateService.getSearchOrStreamSymbol(getUrl());

        if (myCursor != null) {
            List<BaseCard> cards = new ArrayList<>();
            // The title card is added only when at least one row came back, so an empty result
            // resets the list to no cards.
            if(myCursor.getCount() > 0){
                cards.add(createTitleCard(getResources().getString(R.string.search_symbol_matches)));
            }
            while (myCursor.moveToNext()) {
                // Each row becomes a card of this fragment's cardType, with stream_name used both
                // as the title and as the company name.
                GenericCard card = new GenericCard(myCursor.getString(myCursor.getColumnIndex("id")), cardType, "", myCursor.getString(myCursor.getColumnIndex("stream_name")));
                card.setUrl(myCursor.getString(myCursor.getColumnIndex("url")));
                card.setCompanyName(myCursor.getString(myCursor.getColumnIndex("stream_name")));
                card.setTicker(myCursor.getString(myCursor.getColumnIndex("symbol")));
                card.setDataOnly(myCursor.getString(myCursor.getColumnIndex("data_only")));
                // Only a data_only value of "false", in any letter case, marks the card as having
                // a thumbnail; null or any other value clears the flag.
                if(card.getDataOnly() != null && card.getDataOnly().equalsIgnoreCase("false")){
                    card.setHasThumbImage(1);
                } else {
                    card.setHasThumbImage(0);
                }

                cards.add(card);
            }
            // cards.size() includes the title card and is passed as both the symbol count and the
            // total.
            if(cards.size() > 0)
                SegmentManager.getInstance().eventSearchTermEntry(textToSearch.trim(), 0, cards.size(), cards.size());
            mAdapter.resetDataSet(cards.toArray(new BaseCard[0]));
        }
    }

    private GenericCard createTitleCard(String title){
        GenericCard cardTitle = new GenericCard("",CNNMoneyStreamConfiguration.CARD_TYPE.search_title_card.name(),"",title);
        cardTitle.setCompanyName(title);
        return cardTitle;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the search text is saved; cardType is read again from the arguments in onCreate().
        savedInstanceState.putString(TEXT_TO_SEARCH, textToSearch);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            // Restores the saved text, replacing the value read from the arguments in onCreate().
            textToSearch = savedInstanceState.getString(TEXT_TO_SEARCH,"");
        }
    }

    /**
     * Sets the text used by the next getUrl() call; it starts no fetch by itself.
     */
    public void setTextToSearch(String textToSearch) {
        this.textToSearch = textToSearch;
    }
}
