package com.cynovan.cnnmoney;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.activities.OnboardNestedStreamActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Launcher: gets the config, the home stream and the stream tree through
 * CNNMoneyStreamConfiguration, which calls closeSplash() when the tree is in. Then it opens the
 * onboarding on the first run and the main screen after that. Offline it closes at once.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Milliseconds to wait for the home stream and the tree before closing anyway.
     */
    private static final int TIMEOUT = 15000;

    private CNNMoneyStreamConfiguration mConfiguration;
    private Timer mTimer;
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Created both online and offline. When online it does the fetching and calls
        // closeSplash() itself.
        mConfiguration = new CNNMoneyStreamConfiguration(this);
        if (((CNNMoneyStreamApplication) getApplication()).areWeOnline()) {
            mTimer = new Timer();
            // Fallback: if the tree never arrives, the splash still closes after TIMEOUT ms,
            // called from the timer's thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    closeSplash();
                }
            }, TIMEOUT);
        } else {
            // the config skips everything offline, so My Streams comes from the DB here
            getmMyStreamsHelper().startUpInitialize();
            closeSplash();
        }
    }

    /**
     * Opens the onboarding on the first run, else the main screen, handing on "chosentab" or
     * "notification", and finishes. Safe on any thread; only the first call counts.
     */
    public void closeSplash() {
        // The timer calls in on a background thread. Moving to the UI thread keeps mClosed on one
        // thread, so the timer and the configuration cannot both start the next screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                mClosed = true;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                boolean onboarded = prefs.getBoolean(CNNMoneyStreamConfiguration.ONBOARD_STREAM, false);
                Intent intent = new Intent(SplashActivity.this,
                        onboarded ? CNNMoneyStream.class : OnboardNestedStreamActivity.class);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Values are handed on as text, so an int tab index 2 becomes "2", which
                    // CNNMoneyStream reads with getString.
                    if (extras.get("chosentab") != null) {
                        intent.putExtra("chosentab", String.valueOf(extras.get("chosentab")));
                    }
                    if (extras.get("notification") != null) {
                        intent.putExtra("notification", String.valueOf(extras.get("notification")));
                    }
                }
                // Set before leaving, so the onboarding opens on this run only and every later
                // start goes to the main screen.
                prefs.edit().putBoolean(CNNMoneyStreamConfiguration.ONBOARD_STREAM, true).apply();
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout from firing after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
