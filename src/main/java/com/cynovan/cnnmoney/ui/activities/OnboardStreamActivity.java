/*
 * Runs a three-page, full-screen onboarding pager with a welcome page, a page for picking streams
 * from an embedded stream list, and a notifications page. The activity keeps currentPage in step
 * with the ViewPager. On each page change it redraws the three dot indicators, shows the finish
 * button instead of the next arrow on the last page, and reports a page-view analytics event. Card
 * clicks from the embedded list come back through onFragmentCardInteraction, which rotates the
 * pick-up phrases on the second page. Skip and finish both go through closeActivity, which logs an
 * exit event and then either returns to the caller or opens the main stream screen; finish also
 * starts the loading screen afterwards.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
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

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.fragments.OnboardStreamFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.cynovan.cnnmoney.utils.PageTransformer.DepthPageTransformer;

public class OnboardStreamActivity extends BaseActivity {

    private static final String TAG = OnboardStreamActivity.class.getSimpleName();
    /**
     * Page count for the adapter and for the last-page check; it must match the three indicator
     * views and the adapter's cases 0 to 2.
     */
    private static final int NUM_ITEMS = 3;

    /**
     * Intent extra key read in closeActivity; when its value equals HAMBURGER (compared ignoring
     * case), skip and finish go back instead of opening the main stream screen.
     */
    public static final String FROM_ACTIVITY = "from";
    public static final String HAMBURGER = "hamburger_menu";
    /**
     * Intent extras captured in onCreate; may be null when the activity is started without extras,
     * so every read checks it first.
     */
    private Bundle payload;
    /**
     * Mirrors the pager position and chooses the analytics names in genericTrackingEvent, so it
     * must be updated before that method runs.
     */
    private int currentPage = 0;
    private String[] phraces;
    /**
     * Counts the phrases shown so far; the modulo in onFragmentCardInteraction wraps it, e.g. with
     * 3 phrases the fourth matching pick shows phrases[0] again.
     */
    private int messageCount = 0;

    private ViewPager mViewPager;
    private ImageButton mNextBtn;
    private Button mSkipBtn;
    private Button mFinishBtn;
    private ImageView[] indicators;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The streams helper is set before super.onCreate so it already exists when the base class
        // setup runs.
        setmMyStreamsHelper(new MyStreamsHelper(this));
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why it comes ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_onboard_stream);

        payload = getIntent().getExtras();

        phraces = getResources().getStringArray(R.array.onboarding_pickup_phrase);

        mViewPager = (ViewPager) findViewById(R.id.intro_view_pager);
        mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
        mSkipBtn = (Button) findViewById(R.id.intro_btn_skip);
        mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);

        // Array order must follow page positions, because updateIndicators highlights the entry
        // whose index equals the page.
        indicators = new ImageView[] {
                (ImageView) findViewById(R.id.intro_indicator_0),
                (ImageView) findViewById(R.id.intro_indicator_1),
                (ImageView) findViewById(R.id.intro_indicator_2)};

        // On Lollipop and earlier, the chevron is wrapped and tinted white in code; later versions
        // leave the button image as it is.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP){
            Drawable tintedDrawable = tintMyDrawable(ContextCompat.getDrawable(this,R.drawable.ic_chevron_right), Color.WHITE);
            mNextBtn.setImageDrawable(tintedDrawable);
        }

        mViewPager.setAdapter(new OnboardStreamPagerAdapter(getSupportFragmentManager()));
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Setting the first item does not fire onPageSelected here (the listener is added later),
        // so the indicators and first page-view event are produced by the two calls that follow.
        mViewPager.setCurrentItem(currentPage);

        updateIndicators(currentPage);
        genericTrackingEvent();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(currentPage);
                // With NUM_ITEMS = 3, position 2 hides the arrow and shows finish; positions 0 and
                // 1 do the reverse.
                mNextBtn.setVisibility(currentPage == NUM_ITEMS - 1 ? View.GONE : View.VISIBLE);
                mFinishBtn.setVisibility(currentPage == NUM_ITEMS - 1 ? View.VISIBLE : View.GONE);
                genericTrackingEvent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page; on the last page the arrow is hidden, so this runs only from
                // pages 0 and 1.
                movePageFragment();
            }
        });

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        mSkipBtn.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeActivity has already started the main screen (or gone back), so the loading
                // screen opens on top of it and covers the transition.
                closeActivity();
                startBasicActivity(OnboardStreamLoadingActivity.class, null);
            }
        });
        mFinishBtn.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

    }

    @Override
    public void onFragmentCardInteraction(BaseCard card) {

        // valueOf throws IllegalArgumentException if the card's type string is not an exact
        // CARD_TYPE constant name.
        CNNMoneyStreamConfiguration.CARD_TYPE card_type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());

        switch (card_type) {
            case onboard_stream:
                // Phrases change only on the pick-up page (index 1), and only when the tapped
                // card's UID is now among the user's streams.
                if (mViewPager.getCurrentItem() == 1 && phraces != null) {
                    if (getmMyStreamsHelper().isMyStreamByUID(card.getUid())) {
                        // The switcher belongs to PickUpFragment's layout but is looked up through
                        // the activity's view hierarchy, which works only while that page is
                        // attached.
                        TextSwitcher mSwitcher = (TextSwitcher) findViewById(R.id.pick_up_message);
                        // Shows the next phrase in order, e.g. with 4 phrases and messageCount 5,
                        // phrases[1] fades in.
                        mSwitcher.setText(phraces[messageCount % phraces.length]);
                        messageCount++;
                    }
                }
                break;
        }
    }

    /**
     * Gives the selected background to the indicator at position and the unselected one to the
     * others; a position outside 0 to 2 leaves all of them unselected.
     */
    private void updateIndicators(int position) {
        for(int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource( i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    private void movePageFragment() {
        // The pre-increment updates currentPage before the jump, and passing false switches pages
        // without the smooth scroll; onPageSelected then sets the same value again.
        mViewPager.setCurrentItem(++currentPage, false);
    }

    /**
     * Wrapping lets the tint apply through DrawableCompat on older platforms, and SRC_IN keeps the
     * icon's shape while replacing its colour.
     */
    private Drawable tintMyDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Logs an exit-link event for the onboarding section, then leaves by one of two routes based
     * on the launch extras.
     */
    private void closeActivity() {
        Bundle stateBundle = new Bundle();
        stateBundle.putString(AnalyticsHelper.EVENT_TYPE.interaction.getType(), "1");
        stateBundle.putString("partnerexiturl", "no value set");
        stateBundle.putString("interactions", "cnnmoneystream" + ":" + "tap" + ":" + "BUTTON back button");

        String section = "onboarding";
        String subsection = "no value set";
        String content_id = "no value set";
        String channel_name = "no value set";
        AnalyticsHelper.EVENT_TYPE eventType = AnalyticsHelper.EVENT_TYPE.exit_link;

        // section is passed in two argument positions, matching the parameter order expected by
        // handleBaseTrackingEvent.
        handleBaseTrackingEvent(section, channel_name, section, subsection, content_id, eventType, stateBundle);

        // Opened from the hamburger menu: going back returns to the screen that launched
        // onboarding, and no new activity is started.
        if (payload != null && payload.getString(FROM_ACTIVITY) != null &&
                "hamburger_menu".equalsIgnoreCase(payload.getString(FROM_ACTIVITY))) {
            onBackPressed();
        } else {
            Bundle bundle = new Bundle();
            if (payload != null) {
                // Forwards at most one extra to the main screen: chosentab wins, and notification
                // is used only when chosentab is absent.
                if (payload.get("chosentab") != null) {
                    bundle.putString("chosentab",
                            String.valueOf(payload.get("chosentab")));
                } else if (payload.get("notification") != null) {
                    bundle.putString("notification",
                            String.valueOf(payload.get("notification")));
                }
            }
            startBasicActivity(CNNMoneyStream.class, bundle);
            // finish follows the start so the onboarding screen is removed from the back stack.
            finish();
        }
    }

    /**
     * Builds page-specific analytics names from currentPage and sends them both to the base
     * tracking state and to Segment as a page view.
     */
    private void genericTrackingEvent() {

        Bundle stateBundle = new Bundle();
        String page_name = "";
        String subsection = "";
        String content_id = "";
        stateBundle.putString("sponsoredcontent", "no value set");
        // E.g. page 1 gives the channel "cnnmoneystream:onboarding:selectstreams" and the content
        // id "onboarding:select streams"; any other value leaves all three names empty.
        switch(currentPage){
            case 0:
                page_name += "home";
                subsection += "onboarding:home";
                content_id += "onboarding:home";
                break;
            case 1:
                page_name += "selectstreams";
                subsection += "onboarding:selectstreams";
                content_id += "onboarding:select streams";
                break;
            case 2:
                page_name += "latestNews";
                subsection += "onboarding:streams";
                content_id += "onboarding:latest news";
                break;
        }

        String section = "onboarding";
        String channel_name = "cnnmoneystream" + ":" + section + ":" + page_name;
        String content_type = "content";
        String pbs_content_type = "adbp:none";
        AnalyticsHelper.EVENT_TYPE eventType = AnalyticsHelper.EVENT_TYPE.page_view;
        handleBaseTrackingState(section, subsection, channel_name, content_type, pbs_content_type, eventType, stateBundle);
        SegmentManager.getInstance().eventPageView(content_id);
    }

    /**
     * Maps each pager position to a new fragment; FragmentPagerAdapter calls getItem only when no
     * fragment for that position exists in the manager yet.
     */
    public class OnboardStreamPagerAdapter extends FragmentPagerAdapter {

        public OnboardStreamPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new WelcomeFragment();
                    break;
                case 1:
                    fragment = new PickUpFragment();
                    break;
                case 2:
                    fragment = new NotificationFragment();
                    break;
                default:
                    fragment = new WelcomeFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }

    /**
     * First page: inflates the welcome layout and applies the shared display font to its three
     * text lines.
     */
    public static class WelcomeFragment extends Fragment{

        public static WelcomeFragment newInstance(){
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

    /**
     * Second page: hosts the phrase TextSwitcher updated by the activity and an embedded stream
     * list used for picking.
     */
    public static class PickUpFragment extends Fragment{

        public static PickUpFragment newInstance(){
            PickUpFragment fragment = new PickUpFragment();
            return fragment;
        }

        /**
         * A TextSwitcher asks its factory for the two child views it alternates between; each gets
         * the same gravity, font and a size taken in pixels from the dimension resource.
         */
        private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(getContext());
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.onboard_stream_text_font_size));
                return t;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_onboard_stream_pickup, container, false);

            TextView line1 = (TextView) rootView.findViewById(R.id.text_line_1);
            TextSwitcher mSwitcher = (TextSwitcher) rootView.findViewById(R.id.pick_up_message);

            line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            mSwitcher.setFactory(mFactory);
            mSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            // setCurrentText sets the starting text without running the fade animations.
            mSwitcher.setCurrentText(getResources().getString(R.string.onboard_pickup_line_2));

            return rootView;
        }

        /**
         * Rebuilds the embedded stream list on every resume with an empty argument bundle.
         */
        @Override
        public void onResume() {
            super.onResume();
            Bundle args = new Bundle();
            manageTreeDisplayFragment(args);
        }

        /**
         * replace under the "fragStream" tag in the child manager swaps out any previous copy
         * rather than stacking another one in the container.
         */
        private void manageTreeDisplayFragment(Bundle stateBundle) {
            FragmentManager fragmentManager = getChildFragmentManager();
            String fragmentTag = "fragStream";
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.onboarding_container,
                            OnboardStreamFragment.getInstance(stateBundle), fragmentTag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Last page: its button logs an interaction and opens the manage screen.
     */
    public static class NotificationFragment extends Fragment {

        private Button btn;

        public static NotificationFragment newInstance() {
            NotificationFragment fragment = new NotificationFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_onboard_stream_notification, container, false);

            TextView line1 = (TextView) rootView.findViewById(R.id.text_line_1);
            TextView line2 = (TextView) rootView.findViewById(R.id.text_line_2);
            line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            line2.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
            btn = (Button) rootView.findViewById(R.id.onboard_notification_button);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking is sent only when the host is a tracking activity; the type check
                    // guards the cast below.
                    if (getActivity() instanceof CNNMoneyBaseTrackingActivity) {
                        CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getActivity();
                        Bundle stateBundle = new Bundle();
                        stateBundle.putString("streamcategory", "no value set");
                        stateBundle.putString("interactions", "app" + ":" + "cnnmoneystream" + ":" + "click" + ":" + "customizenotifications");
                        String section = "onboarding";
                        String subsection = "notificationslater";
                        String page_name = "cnnmoneystream" + ":" + section + ":" + "latestNews";
                        String channel_name = "content";
                        String content_type = "adbp:none";
                        AnalyticsHelper.EVENT_TYPE eventType = AnalyticsHelper.EVENT_TYPE.interaction;
                        activity.handleBaseTrackingEvent(section, subsection, page_name, channel_name, content_type, eventType, stateBundle);
                    }
                    // The manage screen is launched only when this fragment is hosted by the
                    // onboarding activity.
                    if (getActivity() instanceof OnboardStreamActivity) {
                        startActivity(new Intent(getContext(), ManageActivity.class));
                    }
                }
            });

            return rootView;
        }


    }

}
