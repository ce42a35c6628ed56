/*
 * Hosts a symbol search: an EditText above a ViewPager with a single page, a SearchCardFragment
 * for market cards. Each text change calls refreshData(), which has the pager query
 * getItemPosition(). That method pushes the current text into the page fragment and reports the
 * page as changed, so the page is re-added and shows results for the new text. The page fragment
 * gets its text only this way, since its creation arguments hold none.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;

public class SearchStreamFragment extends Fragment {
    private static final String TAG = SearchStreamFragment.class.getSimpleName();

    private ViewPager viewPager;
    private SearchStreamAdapter adapterViewPager;
    private EditText textToSearch;

    public SearchStreamFragment() {
    }

    /**
     * @param b the fragment arguments
     * @return A new instance of fragment SearchStreamFragment.
     */
    public static SearchStreamFragment newInstance(Bundle b) {
        SearchStreamFragment fragment = new SearchStreamFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup layout = (LinearLayout) inflater.inflate(R.layout.fragment_search_streams, container, false);
        viewPager = (ViewPager)layout.findViewById(R.id.search_page_viewer);
        textToSearch = (EditText)layout.findViewById(R.id.search_text);
        textToSearch.setHint(R.string.searchHintTextSymbol); //change the hint to only search for Symbols

        if(viewPager != null){
            // Pages are managed by the child fragment manager, so they live inside this fragment.
            adapterViewPager = new SearchStreamAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapterViewPager);
        }
        textToSearch.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
        textToSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return layout;
    }

    public void refreshData(){
        // notifyDataSetChanged() makes the pager call getItemPosition() for each page, which is
        // where the new text is passed on.
        adapterViewPager.notifyDataSetChanged();
    }

    public class SearchStreamAdapter extends FragmentPagerAdapter {
        private static final int NUM_ITEMS = 1;

        public SearchStreamAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle b;

            switch (position) {
                case 0:
                default:
                    b = new Bundle();
                    b.putString(SearchCardFragment.CARD_TYPE_PARAMETER, CNNMoneyStreamConfiguration.CARD_TYPE.search_market_card.name());
                    fragment = SearchCardFragment.newInstance(b);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                default:
                    return getResources().getString(R.string.search_symbol_matches);
            }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Pushes the current text into a SearchCardFragment page and returns POSITION_NONE for
            // every page, so the pager removes and re-adds each page on every refresh.
            // FragmentPagerAdapter then reattaches the existing fragment rather than calling
            // getItem() again.
            if (object instanceof SearchCardFragment)
            {
                ((SearchCardFragment)object).setTextToSearch(textToSearch.getText().toString());
            }
            return POSITION_NONE;
        }
    }

}
