package com.cynovan.cnnmoney.ui.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyAutoCompleteEditView;
import com.cynovan.cnnmoney.ui.fragments.BrowseStreamsFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

/**
 * Activity to display stream tree display fragment
 */
public class BrowseStreamsActivity extends BaseActivity {

    private static final String TAG = BrowseStreamsActivity.class.getSimpleName();
    public View activityRootView;
    LinearLayout autoCompleteLayout;
    private LinearLayout contentView;
    private String parameterTitle;
    private ImageButton voiceSearch;
    private CNNMoneyAutoCompleteEditView cnnMoneyAutoCompleteEditView;
    private int REQUEST_CODE = 1;
    private String resultSpeech = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The streams helper is set before super.onCreate, so the base class setup already sees
        // it.
        this.setmMyStreamsHelper(new MyStreamsHelper(this));

        super.onCreate(savedInstanceState);

        Bundle parameters = this.getIntent().getExtras();
        // Inflate the layout and set the toolbar title received from the intent
        this.setContentView(R.layout.activity_add_streams);
        // A missing "title_tag" extra gives an empty toolbar title; an intent with no extras at
        // all fails on getString here.
        this.parameterTitle = parameters.getString("title_tag", "");
        this.setToolbar((Toolbar) findViewById(R.id.toolbar), this.parameterTitle);
        // The first child of the content frame is the inflated layout root, which the keyboard
        // listener observes.
        this.activityRootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView = (LinearLayout) this.findViewById(R.id.streams_container);
        this.autoCompleteLayout = (LinearLayout) this.findViewById(R.id.auto_complete_layout);
        this.cnnMoneyAutoCompleteEditView = (CNNMoneyAutoCompleteEditView) this.findViewById(R.id.auto_complete_edit_view);
        this.cnnMoneyAutoCompleteEditView.init();
        // The scroll manager callback does nothing, so auto-complete result counts never resize
        // this layout.
        this.cnnMoneyAutoCompleteEditView.setScrollManager(new CNNMoneyAutoCompleteEditView.ScrollManager() {
            @Override
            public void manageLayoutHeight(int arraySize) {


            }
        });
        this.handleKeyboard();

        KochavaManager.getInstance().templateLoad("add streams");
        ApptentiveHelper.fireEvent(this, "add_streams_appeared");
        SegmentManager.getInstance().eventPageView("add streams");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the tag lookup adds the fragment only once; tracking fires
        // each time.
        this.manageTreeDisplayFragment(this.getIntent().getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fragment is told to pause explicitly, in addition to its own lifecycle pause.
        BrowseStreamsFragment browseStreamsFragment = (BrowseStreamsFragment) this.getSupportFragmentManager().findFragmentByTag(TAG);
        if (browseStreamsFragment != null) {

            browseStreamsFragment.onPause();

        }
        // Set 'data has changed'  result code to refresh the data should the need arise
        if (this.getParent() == null) {
            // -1 is Activity.RESULT_OK; when embedded in a parent activity, the result must go to
            // the parent to reach the caller.
            this.setResult(-1);
        } else {
            this.getParent().setResult(-1);

        }

    }

    /**
     * Check fragment is available, if not display it
     *
     * @param bundle Bundle passed from activity
     */
    private void manageTreeDisplayFragment(Bundle bundle) {

        BrowseStreamsFragment navigateStreamsFragment = (BrowseStreamsFragment) this.getSupportFragmentManager().findFragmentByTag(TAG);
        if (navigateStreamsFragment == null) {
            // The fragment is tagged with TAG so later lookups in onResume and onPause find this
            // same instance.
            this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).add(R.id.streams_container, BrowseStreamsFragment.getInstance(bundle), TAG).commit();

        }

        this.handleTrackingState("browse stream", "no value set", "no value set", this.parameterTitle,
                "adbp:content","adbp:content");
    }

    /**
     * Move focus to the auto-complete layout when the soft keyboard is not shown.
     */
    private void handleKeyboard() {
        // Fires on every layout pass, so focus is requested again whenever the keyboard is found
        // hidden.
        this.activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // If the visible frame bottom is more than 15% above the root height, the keyboard
                // counts as shown. With a 2000 px root, a bottom below 1700 means shown.
                int screenHeight = contentView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // 0.15 ratio is perhaps enough to determine keypad height.
                boolean isKeyboardShown = keypadHeight > screenHeight * 0.15;
                if (!isKeyboardShown) {
                    // Keyboard is hidden, give focus to the auto-complete layout
                    autoCompleteLayout.requestFocus();
                    // Focusability is set after the focus request, so the very first request may
                    // not take.
                    autoCompleteLayout.setFocusable(true);
                    autoCompleteLayout.setFocusableInTouchMode(true);
                }
            }
        });
    }

    /**
     * Show and hide CNNMoneyAutoCompleteEditView
     */
    private void toggleSearch() {
        if (autoCompleteLayout != null) {
            if (autoCompleteLayout.getVisibility() == View.VISIBLE) {
                autoCompleteLayout.setVisibility(View.GONE);
                this.hideKeyboard(0);
            } else {
                autoCompleteLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On tree display interact listener
     * @param card basecard
     */
    @Override
    public void onFragmentCardInteraction(BaseCard card) {
        // valueOf throws IllegalArgumentException for a card type string with no matching enum
        // constant.
        CNNMoneyStreamConfiguration.CARD_TYPE cardType = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());
        switch (cardType) {
            case browse_category:
            case browse_inner_category:
                handleCategoryClick(card);
                break;
            case browse_stream: // Stream should launch stream display
                handleStreamClick(card);
                break;
            default:
                break;
        }
    }

    /**
     * Handle stream click action from Tree display fragment
     * @param card BaseCard
     */
    @Override
    public void handleStreamClick(BaseCard card) {
        Bundle bundle = new Bundle();
        bundle.putString("sponsoredcontent", "no value set");
        this.handleBaseTrackingState("view stream", "no value set", card.getCompanyName(), "section front"
                ,"adbp:none", AnalyticsHelper.EVENT_TYPE.page_view, bundle);
        // Tracking is sent before the base class launches the stream display.
        super.handleStreamClick(card);
    }

    /**
     * Customize the tracking params for back button
     */
    @Override
    protected void toolBarBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerexiturl", "no value set");
        this.handleBaseTrackingEvent("browse stream", "no value set", "browse stream", "no value set",
                "no value set", AnalyticsHelper.EVENT_TYPE.exit_link, bundle);
        super.toolBarBackPressed();
    }

    /**
     * Customize the tracking params for done button
     */
    @Override
    protected void toolBarDonePressed() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerexiturl", "no value set");
        this.handleBaseTrackingEvent("browse stream", "no value set", "browse stream", "no value set",
                "no value set", AnalyticsHelper.EVENT_TYPE.exit_link, bundle);
        super.toolBarDonePressed();
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared so images from this screen are released when it is
        // destroyed.
        Glide.get(this.getBaseContext()).clearMemory();
        super.onDestroy();
    }

}
