package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.fragments.SearchStreamFragment;

/**
 * Symbol search: find a symbol and toggle it in My Markets.
 */
public class SearchSymbolActivity extends BaseActivity {

    private static final String TAG = SearchSymbolActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_streams);
        setmDFPhandler(new DFPHandler(this));
        setToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.searchHintTextSymbol));

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, SearchStreamFragment.newInstance(new Bundle()), TAG)
                    .commit();
        }
    }

    @Override
    public void onFragmentCardInteraction(BaseCard card) {
        hideKeyboard(0);
        switch (CNNMoneyStreamConfiguration.CARD_TYPE.fromString(card.getCardType())) {
            case search_market_card:
            case search_symbol_card:
            case ticker_symbol:
                handleMarketIndexCardClick(card);
                break;
            default:
                break;
        }
    }
}
