// Stand-in for the Digits sign-in SDK's FailureActivityDelegateImpl: sets up the failure screen of
// FailureActivity as a message with a dismiss button that finishes the activity.
package com.digits.sdk.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class FailureActivityDelegateImpl {

    private final Activity activity;

    FailureActivityDelegateImpl(Activity activity) {
        this.activity = activity;
    }

    void init() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText("Sign-in failed. Please try again.");
        layout.addView(message);
        Button dismiss = new Button(activity);
        dismiss.setText(android.R.string.ok);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        layout.addView(dismiss);
        activity.setContentView(layout);
    }
}
