/*
 * Shows a failure screen: onCreate applies the Digits theme, then hands setup to a delegate built
 * around this Activity. Each lifecycle and touch callback first reports the event to the
 * AppDynamics instrumentation callbacks and then defers to the base Activity implementation, so
 * the reported order matches the real call order.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class FailureActivity extends Activity {
    /**
     * Set only in onCreate, so it stays null until the Activity is created.
     */
    FailureActivityDelegateImpl delegate;

    // Marks the AppDynamics-instrumented build as present.
    static {
        // Any Throwable is swallowed so a failure here cannot abort loading of this class.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_f669fb1b_052c_4441_b2a8_5e55c17ecad0) {
                BuildInfo.appdynamicsGeneratedBuildId_f669fb1b_052c_4441_b2a8_5e55c17ecad0 = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        // Android applies a theme only to views created after setTheme, so this call must come
        // before super.onCreate.
        setTheme(Digits.getInstance().getTheme());
        super.onCreate(savedInstanceState);

        // The delegate is built after super.onCreate, once the base Activity is initialized.
        delegate = new FailureActivityDelegateImpl(this);
        delegate.init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        // The event is reported first, and the base result is returned unchanged.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
