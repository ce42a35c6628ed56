/*
 * Hosts the search screen. It adds SearchFragment once, sends card clicks to the stream or
 * market-index handlers, and in split-screen mode switches between a main pane and a detail pane.
 * The detail pane is controlled by a label button, which either shows the current company name or
 * acts as a Back control. onFragmentCardInteraction chooses the handler for each card type.
 * handleFragmentEvents changes only which pane is visible and what the label shows, and it does
 * nothing when the screen is not split.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.fragments.SearchFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class SearchStreamActivity extends BaseActivity {

    private static final String TAG = SearchStreamActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the onboarding screen, the streams helper is set here after super.onCreate.
        setmMyStreamsHelper(new MyStreamsHelper(this));
        setContentView(R.layout.activity_search_streams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setmDFPhandler(new DFPHandler(this));

        setToolbar(toolbar, getResources().getString(R.string.search_stream_title));
        // Records a search template load and a "search_appeared" event each time the activity is
        // created.
        KochavaManager.getInstance().templateLoad("search");
        ApptentiveHelper.fireEvent(this, "search_appeared");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if search fragment exists return
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        // A fragment already registered under TAG (for example after recreation or a plain resume)
        // is kept, so repeated resumes don't replace it.
        if (null == fragment){

            Bundle args = new Bundle();
            String fragmentTag = TAG;

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.content_container,
                        SearchFragment.newInstance(args), fragmentTag).commit();
        }

    }

    @Override
    public void onFragmentCardInteraction(BaseCard card) {

        // valueOf throws IllegalArgumentException for a type string that is not a CARD_TYPE
        // constant name.
        CNNMoneyStreamConfiguration.CARD_TYPE card_type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
        Log.d(TAG,"Clicked  card: "+card.getCardTitle()+" type: "+card.getCardType());
        // The keyboard is hidden before any handler runs, so every card tap dismisses it.
        hideKeyboard(0);

        // Stream cards and symbol cards take separate routes; search_symbol_card falls through to
        // share the ticker handling, and other types do nothing.
        switch (card_type){
            case search_stream_card:
                handleStreamClick(card);
                break;
            case search_symbol_card:
            case ticker_symbol:
                handleMarketIndexCardClick(card);
                break;
        }

    }

    @Override
    protected void handleFragmentEvents(final BaseCard card) {
        if (isScreenSplit()) {
            CNNMoneyStreamConfiguration.CARD_TYPE card_type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
            final FrameLayout fragmentMainContainer = (FrameLayout) findViewById(R.id.split_screen_main_container);
            final FrameLayout fragmentDetailContainer = (FrameLayout) findViewById(R.id.split_screen_detail_container);
            final Button fragmentButtonLabel = (Button) findViewById(R.id.split_screen_button_label);

            switch (card_type){
                // Stream card: shows the main pane and makes the label a plain company-name
                // caption by clearing its click handling.
                case search_stream_card:
                    fragmentMainContainer.setVisibility(View.VISIBLE);
                    fragmentDetailContainer.setVisibility(View.GONE);
                    fragmentButtonLabel.setVisibility(View.VISIBLE);
                    fragmentButtonLabel.setText(card.getCompanyName());
                    fragmentButtonLabel.setOnClickListener(null);
                    fragmentButtonLabel.setClickable(false);
                    break;
                case ticker_symbol:
                    // The current label text is saved before it becomes "Back", so the click
                    // handler can restore it.
                    final String name = fragmentButtonLabel.getText().toString();
                    fragmentMainContainer.setVisibility(View.GONE);
                    fragmentDetailContainer.setVisibility(View.VISIBLE);
                    fragmentButtonLabel.setVisibility(View.VISIBLE);
                    fragmentButtonLabel.setText("Back");
                    fragmentButtonLabel.setClickable(true);
                    // Back returns to the main pane, restores the saved name and clears its own
                    // handler so the label stops reacting to clicks.
                    fragmentButtonLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentMainContainer.setVisibility(View.VISIBLE);
                            fragmentDetailContainer.setVisibility(View.GONE);
                            fragmentButtonLabel.setText(name);
                            fragmentButtonLabel.setOnClickListener(null);
                            fragmentButtonLabel.setClickable(false);
                        }
                    });
                    break;
                // Search symbol card: shows the detail pane but leaves the label as a
                // non-clickable company name, so this case has no Back control.
                case search_symbol_card:
                    fragmentMainContainer.setVisibility(View.GONE);
                    fragmentDetailContainer.setVisibility(View.VISIBLE);
                    fragmentButtonLabel.setVisibility(View.VISIBLE);
                    fragmentButtonLabel.setText(card.getCompanyName());
                    fragmentButtonLabel.setOnClickListener(null);
                    fragmentButtonLabel.setClickable(false);
                    break;
            }
        }
    }
}
