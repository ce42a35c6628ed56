/*
 * Runs the intro tour: a paged image carousel with a row of dot indicators, a skip link, and a
 * logo or "get started" control that appears on the last page. onCreate picks the page set from
 * the screen width, binds the pager, builds the dots, then wires skip and page taps. The
 * page-change callbacks keep the dots, texts and logos in step with the current page. Every exit
 * path checks the launching intent's extras: a launch from the hamburger menu returns with
 * onBackPressed, and any other launch opens CNNMoneyStream.
 */
package com.cynovan.cnnmoney;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyViewPager;

public class LauncherActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    CNNMoneyViewPager intro_images;
    TextView welcomeText1, welcomeText2;
    LinearLayout pager_indicator;
    ViewPagerAdapter mAdapter;
    TextView skip;
    ImageView get_started;
    ImageView launch_logo_get_started;
    ImageView logo;

    /**
     * One indicator per adapter page, built in setUiPageViewController and repainted in
     * onPageSelected, so its length always equals dotsCount.
     */
    private ImageView[] dots;
    private int dotsCount;

    private int[] mImageResources = {
            R.drawable.moneystream_tour_screen1,
            R.drawable.moneystream_tour_screen2,
            R.drawable.moneystream_tour_screen3
    };

    /**
     * Same as mImageResources but with 0 in the third slot instead of a resource id; used only for
     * screens 580–719dp wide.
     */
    private int[] mImageResources1 = {
            R.drawable.moneystream_tour_screen1,
            R.drawable.moneystream_tour_screen2,
            0
    };

    private int[] mStrings = {
            R.string.tour_text_1,
            R.string.tour_text_2,
            R.string.tour_text_3
    };

    private int[] mStrings1 = {
            R.string.tour_text_1,
            R.string.tour_text_2,
            0
    };

    /**
     * Key and value looked up in the launching intent's extras to decide whether leaving the tour
     * goes back or opens CNNMoneyStream.
     */
    public static final String FROM_ACTIVITY = "from";
    public static final String HAMBURGER = "hamburger_menu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // setStatusBarColor exists only from Lollipop, and it only takes effect once the
        // translucent flag is cleared and the window draws its own system bar backgrounds.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.chart_dark_gray_background, null));

        }


        intro_images = (CNNMoneyViewPager) findViewById(R.id.pager_introduction);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        skip = (TextView) findViewById(R.id.skip);
        launch_logo_get_started = (ImageView) findViewById(R.id.launch_logo_start);
        logo = (ImageView) findViewById(R.id.launch_logo);
        welcomeText1 = (TextView) findViewById(R.id.welcome_text);
        get_started = (ImageView) findViewById(R.id.get_started);
        // Starts hidden; only the last-page handling in onPageSelected and onPageScrolled shows
        // it.
        get_started.setVisibility(View.INVISIBLE);

        Configuration configuration = getResources().getConfiguration();
        // Screens 580–719dp wide, for example 600dp, get the page set with a 0 third entry; 579dp
        // or 720dp and above get the full set.
        if (configuration.screenWidthDp >= 580 && configuration.screenWidthDp < 720) {
            mAdapter = new ViewPagerAdapter(LauncherActivity.this, mImageResources1, mStrings1);
        } else {
            mAdapter = new ViewPagerAdapter(LauncherActivity.this, mImageResources, mStrings);
        }

        welcomeText2 = (TextView) findViewById(R.id.welcome_text1);
        intro_images.setAdapter(mAdapter);
        intro_images.setCurrentItem(0);
        intro_images.setOnPageChangeListener(this);
        // Must run after mAdapter is set, because the dot count comes from mAdapter.getCount().
        setUiPageViewController();

        Bundle extras = getIntent().getExtras();
        // From the hamburger menu, skip just returns to the previous screen; otherwise it opens
        // CNNMoneyStream and finishes this activity so back does not return to the tour.
        if (extras != null && extras.getString(FROM_ACTIVITY).equalsIgnoreCase(HAMBURGER)) {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        } else {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(LauncherActivity.this, CNNMoneyStream.class);
                    startActivity(i);
                    finish();
                }
            });
        }

        intro_images.setOnItemClickListener(new CNNMoneyViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // mStrings.length is 3 whatever the width band, so only taps on the third page
                // (index 2) act. Unlike skip, this starts CNNMoneyStream without finish(), so the
                // tour stays on the back stack.
                if (position + 1 == mStrings.length) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null && extras.getString(FROM_ACTIVITY).equalsIgnoreCase(HAMBURGER)) {

                        onBackPressed();

                    } else {
                        Intent i = new Intent(LauncherActivity.this, CNNMoneyStream.class);
                        startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * SET PAGER INDICATORS
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
        }
        // Highlights the first dot to match setCurrentItem(0); needs an adapter with at least one
        // page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Configuration configuration = getResources().getConfiguration();

        // Only the 580–719dp band reveals the get-started controls while scrolling.
        if (configuration.screenWidthDp >= 580 && configuration.screenWidthDp < 720) {

            // Position 2 with offset exactly 0.0 means the pager is resting on the third page
            // rather than passing through it.
            if (position == 2 && positionOffset == 0.0) {
                launch_logo_get_started.setVisibility(View.VISIBLE);
                get_started.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot before highlighting the selected one, so exactly one dot is marked.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // Last page: hides the welcome texts, skip link and logo, and shows the start logo in
        // their place.
        if (position + 1 == dotsCount) {
            welcomeText1.setVisibility(View.INVISIBLE);
            welcomeText2.setVisibility(View.INVISIBLE);
            skip.setVisibility(View.INVISIBLE);
            launch_logo_get_started.setVisibility(View.VISIBLE);
            logo.setVisibility(View.INVISIBLE);

            Configuration configuration = getResources().getConfiguration();

            if (configuration.screenWidthDp >= 580 && configuration.screenWidthDp < 720) {
                get_started.setVisibility(View.VISIBLE);
                // A new listener replaces the old one each time the last page is selected; its
                // exit rules match skip's, except that it does not finish().
                get_started.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = getIntent().getExtras();
                        if (extras != null && extras.getString(FROM_ACTIVITY).equalsIgnoreCase(HAMBURGER)) {
                            onBackPressed();
                        } else {
                            Intent i = new Intent(LauncherActivity.this, CNNMoneyStream.class);
                            startActivity(i);
                        }
                    }
                });
            } else {
                get_started.setVisibility(View.INVISIBLE);
            }

        } else {
            // Any earlier page restores the texts, skip link and logo, and hides both get-started
            // controls.
            welcomeText1.setVisibility(View.VISIBLE);
            welcomeText2.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
            launch_logo_get_started.setVisibility(View.INVISIBLE);
            logo.setVisibility(View.VISIBLE);
            get_started.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Configuration configuration = getResources().getConfiguration();

        if (configuration.screenWidthDp >= 580 && configuration.screenWidthDp < 720) {
            // Hiding them when a drag starts means they reappear only once onPageScrolled sees the
            // pager settle on page 2 again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                launch_logo_get_started.setVisibility(View.INVISIBLE);
                get_started.setVisibility(View.INVISIBLE);
            }
        }
    }
}
