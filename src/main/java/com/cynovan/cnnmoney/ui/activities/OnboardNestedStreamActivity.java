/*
 * Runs a three-page onboarding flow: a welcome page, a page for picking streams and a
 * notifications page, moved through only by buttons because swiping is turned off. Each page
 * change repaints the dot indicators, swaps the next arrow for the finish button on the last page
 * and sends a page-view tracking event. Streams picked on the middle page reach the activity
 * through a static nested-fragment reference in PickUpFragment, which getSelectedStreams reads
 * into mCards. addStreams then adds any card that is not already one of the user's streams. Skip
 * and finish both send an exit event and then either go back or open the main stream screen.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.custom.ScrollableViewPager;
import com.cynovan.cnnmoney.ui.fragments.OnboardNestedStreamFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.cynovan.cnnmoney.utils.PageTransformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class OnboardNestedStreamActivity extends BaseActivity
                                    implements  OnFragmentCardInteractionListener{

    private static final String TAG = OnboardNestedStreamActivity.class.getSimpleName();
    public static final String FROM_ACTIVITY = "from";
    public static final String HAMBURGER = "hamburger_menu";

    /**
     * Made once in onCreate and read again in getSelectedStreams, so onResume relies on onCreate
     * having run first.
     */
    private OnboardStreamPagerAdapter mAdapter;
    /**
     * Must match the three indicator views and the three cases in getItem and
     * genericTrackingEvent.
     */
    private static final int NUM_ITEMS = 3;

    private Button mSkipBtn;
    private Button mFinishBtn;
    private ImageButton mNextBtn;
    private ScrollableViewPager mViewPager;
    private ImageView[] indicators;

    /**
     * Zero-based page index, 0 to 2. Both the page listener and movePageFragment write it, and the
     * button handlers and tracking read it.
     */
    private int currentPage = 0;
    private String[] phraces;
    /**
     * Keeps rising with each phrase shown, so phrases cycle in order instead of restarting at the
     * first one.
     */
    private int  messageCount = 0;
    private Bundle payload;

    /**
     * Snapshot of the cards picked on the middle page. getSelectedStreams rebuilds it and
     * addStreams consumes it.
     */
    public List<BaseCard> mCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the helper is already in place while the base class's
        // onCreate runs.
        setmMyStreamsHelper(new MyStreamsHelper(this));
        super.onCreate(savedInstanceState);

        // remove status bar when on this page
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_onboard_stream);

        payload = getIntent().getExtras();
        // Phrases shown in turn on the pick-up page each time a stream card is selected.
        phraces = getResources().getStringArray(R.array.onboarding_pickup_phrase);

        mViewPager = (ScrollableViewPager) findViewById(R.id.intro_view_pager);

        //init button
        mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
        mSkipBtn = (Button) findViewById(R.id.intro_btn_skip);
        mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);

        //init Indicator
        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.intro_indicator_0),
                (ImageView) findViewById(R.id.intro_indicator_1),
                (ImageView) findViewById(R.id.intro_indicator_2)
        };

        // On API 21 and below the chevron drawable is tinted white in code.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            mNextBtn.setImageDrawable(tintMyDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_chevron_right), Color.WHITE));
        }

        mAdapter = new OnboardStreamPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);

        // disable swipe paging; pages change through the buttons
        mViewPager.setCanScroll(false);
        // A limit equal to the page count keeps all three pages alive. The pick-up fragment is
        // never destroyed when the user moves to the last page.
        mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Page 0 is set by hand and tracked once here, because the listener added below does not
        // fire for this first page.
        mViewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);
        genericTrackingEvent();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with the pager, so the buttons and tracking see the
                // page that is actually shown.
                currentPage = position;
                updateIndicators(currentPage);

                //update next/finish buttons
                mNextBtn.setVisibility(currentPage ==2 ? View.GONE : View.VISIBLE);
                mFinishBtn.setVisibility(currentPage ==2 ? View.VISIBLE : View.GONE);
                genericTrackingEvent();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //not implemented
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //not implemented
            }
        });

        ///////////////////////////////////////////////// listener //////////////////////////

        InstrumentationCallbacks.setOnClickListenerCalled(mNextBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the pick-up page (index 1) through next commits the picked streams
                // before the page moves on. Leaving page 0 just moves.
                if(currentPage == 1){
                    addStreams();
                }
                movePageFragment();
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(mSkipBtn, new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                // Skip closes the screen first and then adds whatever streams mCards holds at that
                // moment.
                closeActivity();
               addStreams();
           }
       });

        mSkipBtn.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

        InstrumentationCallbacks.setOnClickListenerCalled(mFinishBtn, new View.OnClickListener() {
            @Override
           public void onClick(View view) {
               // Finish runs the same close path as skip and then also opens the loading screen.
               closeActivity();
               startBasicActivity(OnboardStreamLoadingActivity.class, null);
            }
        });

        mFinishBtn.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes mCards from the pick-up page each time the activity comes back to the
        // foreground.
        getSelectedStreams();
    }

    /**
     * getItem(1) builds a new, unattached PickUpFragment, so the result comes from the static
     * nested fragment kept on that class. If that reference is still null, the cards are cleared
     * and the call throws. The catch logs the error, so mCards is left empty rather than the app
     * crashing.
     */
    private void getSelectedStreams(){

        try {
            PickUpFragment pickUpFragment = (PickUpFragment) mAdapter.getItem(1);
            if (pickUpFragment instanceof PickUpFragment) {
                OnboardNestedStreamFragment onboardStreamFragment = pickUpFragment.getOnboardingStreamFragment();
                mCards.clear();

                List<BaseCard> streams = onboardStreamFragment.getSelectedStreams();
                if (streams != null) {
                    // Calls getSelectedStreams a second time instead of reusing the list just
                    // checked for null.
                    mCards.addAll(onboardStreamFragment.getSelectedStreams());
                }
            }
        }catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Adds each non-null card whose UID is not already one of the user's streams. It tags the
     * action as a button interaction from onboarding, so repeat calls do not add a stream twice.
     */
    private void addStreams(){
        if(mCards != null){
            for (BaseCard card: mCards) {
                if(card != null && !MyStreamsHelper.isMyStreamByUID(card.getUid())) {
                    handleAddAndRemoveStreams(card,
                            "add stream", "",
                            CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("BUTTON"),
                            "onboarding");
                }
            }
        }
    }

    @Override
    public void onFragmentCardInteraction(BaseCard card) {
        // valueOf needs the card type string to match an enum constant's name exactly. Any other
        // value throws IllegalArgumentException.
        CNNMoneyStreamConfiguration.CARD_TYPE type  = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());

        switch (type) {
            case onboard_stream:
                // The phrase changes only while the pick-up page is showing, and only when the
                // tapped card is now one of the user's streams.
                if(mViewPager.getCurrentItem() == 1){
                    // update phrase only for streams
                    if(phraces != null) {
                        if (getmMyStreamsHelper().isMyStreamByUID(card.getUid())) {
                            TextSwitcher mSwitcher = (TextSwitcher) findViewById(R.id.pick_up_message);
                            // Example with three phrases: counts 0, 1, 2 and 3 show phrases 0, 1,
                            // 2 and then 0 again.
                            mSwitcher.setText(phraces[messageCount++ % phraces.length]);
                        }
                    }
                }
                // Re-reads the selection after every stream-card tap, so mCards matches what the
                // user has picked so far.
                getSelectedStreams();
                break;
        }
    }

    /**
     * Exactly one dot gets the selected background. A position outside 0 to 2 leaves every dot
     * unselected.
     */
    private void updateIndicators(int position){
        for (int i =0;  i < indicators.length; i++){
            indicators[i].setBackgroundResource(
                    i ==position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    private void movePageFragment(){
        // Raises currentPage before jumping to the next page with no animation. onPageSelected
        // then writes the same value back.
        mViewPager.setCurrentItem(++ currentPage , false);
    }

    private Drawable tintMyDrawable(Drawable drawable, int color) {
        // Wrapping lets tinting work on older APIs. SRC_IN keeps the drawable's shape from its
        // alpha and fills it with the given color.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }


    /**
     * Close activity. If opened from the hamburger menu, go back;
     * otherwise start the main stream screen and finish.
     */
    private void closeActivity() {

        Bundle map = new Bundle();

        // Records a tap on the back button as an exit-link event before the screen leaves.
        map.putString(AnalyticsHelper.EVENT_TYPE.interaction.getType(),"1");
        map.putString("partnerexiturl", "no value set");
        map.putString("interactions", "cnnmoneystream:tap:BUTTON back button");

        handleBaseTrackingEvent("onboarding",
                "no value set",
                "onboarding",
                "no value set",
                "no value set",
                AnalyticsHelper.EVENT_TYPE.exit_link,
                map);

        // When the extra "from" equals "hamburger_menu", ignoring case, the screen simply goes
        // back. Any other value, or no extras at all, opens the main stream screen.
        if(payload !=null && payload.getString(FROM_ACTIVITY) !=null
                && HAMBURGER.equalsIgnoreCase(payload.getString(FROM_ACTIVITY))) {
            onBackPressed();

        } else {

            Bundle bundle = new Bundle();
            if (payload!=null) {
                // Passes on only one extra: "chosentab" wins over "notification" when both are
                // present, and each is converted to a string.
                if (payload.get("chosentab") != null) {
                    bundle.putString("chosentab", String.valueOf(payload.get("chosentab")));
                } else if (payload.get("notification") != null) {
                    bundle.putString("notification", String.valueOf(payload.get("notification")));
                }
            }

            startBasicActivity(CNNMoneyStream.class, bundle);
            // Finishing removes this screen, so back from the main stream does not return to
            // onboarding.
            finish();
        }
    }

    private void genericTrackingEvent(){

        Bundle extraData =  new Bundle();
        String pageName= "";
        String subSection ="";
        String segmentName = "";
        extraData.putString("sponsoredcontent", "no value set");

        // Example: on page 1 the page name becomes "cnnmoneystream:onboarding:selectstreams" and
        // the segment is "onboarding:select streams". Any other index leaves all three names
        // empty.
        switch (currentPage){
            case 0:
                pageName += "home";
                subSection += "onboarding:home";
                segmentName = "onboarding:home";
                break;
            case 1:
                pageName += "selectstreams";
                subSection += "onboarding:selectstreams";
                segmentName = "onboarding:select streams";
                break;
            case 2:
                pageName += "latestNews";
                subSection += "onboarding:streams";
                segmentName = "onboarding:latest news";
                break;
            default:
                break;
        }
        handleBaseTrackingState(
                "onboarding",
                subSection,
                "cnnmoneystream:onboarding:"  +pageName,
                "content",
                "adbp:none",
                AnalyticsHelper.EVENT_TYPE.page_view,
                extraData);

        // Sends a second page view to the segment manager, named differently from the page name
        // used above.
        SegmentManager.getInstance().eventPageView(segmentName);
    }


    ///////////////////////////////////////////////// Pager Adapter //////////////////////////
    public class OnboardStreamPagerAdapter extends FragmentPagerAdapter {

        public OnboardStreamPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            Fragment fragment =null;

            switch (position) {
                case 0: // welcome page
                    fragment = new WelcomeFragment();
                    break;
                case 1: // stream pick-up page
                    fragment = new PickUpFragment();
                    break;
                case 2: // notification page
                    fragment = new NotificationFragment();
                    break;
                default:
                    // Falls back to the welcome page for indexes above 2, which the count of 3
                    // keeps from being requested.
                    fragment = new WelcomeFragment();
                    break;
            }
            return fragment;
        }

    }


    ///////////////////////////////////////////////// Nested Fragments ////////////////////////

   public static class WelcomeFragment extends Fragment {

        public static WelcomeFragment newInstance() {

            WelcomeFragment fragment = new WelcomeFragment();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_onboard_stream_welcome, container, false);

            TextView line1 = (TextView) rootView.findViewById(R.id.text_line_1);
            TextView line2 = (TextView) rootView.findViewById(R.id.text_line_2);
            TextView line3 = (TextView) rootView.findViewById(R.id.text_line_3);

            line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            line2.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            line3.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

            return rootView;
        }
    }

    public static class PickUpFragment extends Fragment {

        /**
         * Static so that the fresh PickUpFragment made by getItem in the activity can still hand
         * back the nested fragment attached to the instance on screen. It holds the nested fragment
         * of the page that resumed last, new or restored, and outlives this fragment.
         */
        public static OnboardNestedStreamFragment mfragment;

        public static PickUpFragment newInstance() {

            PickUpFragment fragment = new PickUpFragment();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_onboard_stream_pickup, container, false);

            TextView line1 = (TextView) rootView.findViewById(R.id.text_line_1);
            TextSwitcher mSwitcher = (TextSwitcher) rootView.findViewById(R.id.pick_up_message);

            line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            // The factory must be set before any text is shown, because the switcher builds its
            // two TextViews from it.
            mSwitcher.setFactory(mFactory);
            mSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

            // setCurrentText shows the starting line without running the fade animations.
            mSwitcher.setCurrentText(getResources().getString(R.string.onboard_pickup_line_2));

            return rootView;
        }

        /**
         * Builds each of the switcher's TextViews, styled with the app typeface and a dimension in
         * raw pixels. It reads the context when called rather than when the fragment is
         * constructed.
         */
        private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(getContext());
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

                t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.onboard_stream_text_font_size));

                return t;
            }
        };

        @Override
        public void onResume() {
            super.onResume();

            Bundle bundle = new Bundle();
            // Runs on each resume, so the static reference is refreshed whenever this page comes
            // back. An empty bundle is passed on every time.
            manageTreeDisplayFragment(bundle);
        }

        private void manageTreeDisplayFragment(Bundle bundle) {

            String tag = "fragStream";

            // Looking the fragment up by tag first stops each resume from adding another copy of
            // it.
            OnboardNestedStreamFragment fragment = (OnboardNestedStreamFragment) getChildFragmentManager().findFragmentByTag(tag);

            if (fragment == null) {
                fragment = OnboardNestedStreamFragment.getInstance(bundle);
                // commitNow attaches the fragment at once, before the static reference is pointed
                // at it.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                        .replace(R.id.onboarding_container, fragment, "fragStream")
                        .commitNow();
            }
            // Assigned whether the fragment was just created or found again, so it always points
            // at the one inside the container now.
            mfragment = fragment;
        }

            public OnboardNestedStreamFragment getOnboardingStreamFragment(){
            return mfragment;
        }

    }

    public static class NotificationFragment extends Fragment {

        private Button btn;

        public static NotificationFragment newInstance() {

            NotificationFragment fragment = new NotificationFragment();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View mView = inflater.inflate(R.layout.fragment_onboard_stream_notification, container, false);

            TextView line1 = (TextView) mView.findViewById(R.id.text_line_1);
            TextView line2 = (TextView) mView.findViewById(R.id.text_line_2);

            line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            line2.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

            btn = (Button) mView.findViewById(R.id.onboard_notification_button);

            InstrumentationCallbacks.setOnClickListenerCalled(btn, new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Tracking is sent only when the host activity is a tracking activity.
                    if (getActivity() instanceof CNNMoneyBaseTrackingActivity) {
                        CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getActivity();

                        Bundle map = new Bundle();
                        map.putString("streamcategory", "no value set");
                        map.putString("interactions", "app:cnnmoneystream:click:customizenotifications");
                        activity.handleBaseTrackingEvent(
                                "onboarding",
                                "notificationslater",
                                "cnnmoneystream:onboarding:latestNews",
                                "content",
                                "adbp:none",
                                AnalyticsHelper.EVENT_TYPE.interaction,
                                map);
                    }

                    // ManageActivity opens only when the host is the onboarding activity, so the
                    // fragment does nothing more if it is placed anywhere else.
                    if (getActivity() instanceof OnboardNestedStreamActivity) {
                        startActivity(new Intent(getContext(), ManageActivity.class));
                    }

                }
            });

            return mView;
        }
    }
}
