/*
 * Shows a full-screen personalizing screen with an animated image and two styled text lines,
 * records a page view for it, and then closes itself once the timer expires. The onboarding finish
 * button opens it over the main stream screen, so finishing it reveals that screen.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyPlayGifView;

import java.util.Timer;
import java.util.TimerTask;

public class OnboardStreamLoadingActivity  extends BaseActivity{
    /**
     * Delay in milliseconds before the screen closes itself.
     */
    private static final int DELAY = 1800;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboard_stream_loading);

        CNNMoneyPlayGifView gifView = (CNNMoneyPlayGifView) findViewById(R.id.gitAnimation);
        TextView line1 = (TextView) findViewById(R.id.text_line_1);
        TextView line2 = (TextView) findViewById(R.id.text_line_2);

        line1.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
        line2.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

        gifView.setImageResource(R.drawable.money_stream_newspaper_transparent_bg_white);

        Bundle stateBundle = new Bundle();
        stateBundle.putString("sponsoredcontent", "no value set");
        String section = "onboarding";
        String subsection = section + ":" + "personalizing";
        String page_name = "cnnmoneystream" + ":" + section + ":" + "personalizing";
        String content_type = "content";
        AnalyticsHelper.EVENT_TYPE eventType = AnalyticsHelper.EVENT_TYPE.page_view;
        // The page-view state uses the subsection "onboarding:personalizing" and the page name
        // "cnnmoneystream:onboarding:personalizing"; the same subsection string goes to Segment.
        handleBaseTrackingState(section, subsection, page_name, content_type, "adbp:none", eventType, stateBundle);
        SegmentManager.getInstance().eventPageView(subsection);
        // The TimerTask runs on the Timer's own background thread after DELAY ms and calls finish
        // from there.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        },DELAY);
    }
}
