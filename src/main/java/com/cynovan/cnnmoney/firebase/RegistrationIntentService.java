package com.cynovan.cnnmoney.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        String hubName = NotificationSettings.HubName;
        String hubListenConnectionString = NotificationSettings.HubListenConnectionString;
        String resultString = null;
        try {
            // Obtain the current token from Firebase.
            String FCMtoken = FirebaseInstanceId.getInstance().getToken();
            String regID = sharedPreferences.getString("registrationID", null);
            // Registration happens only when there is no stored id or the FCM token has changed.
            // Tag changes alone never trigger another registration.
            if (regID == null) {
                NotificationHub hub = new NotificationHub(hubName,
                        hubListenConnectionString, this);
                String[] tags = MyStreamsHelper.fetchMyStreamsToNotify();
                logTags(tags);
                regID = hub.register(FCMtoken, tags).getRegistrationId();

                resultString = "New NH Registration Successful - RegId was null -->: " + regID;
                Log.d(TAG, resultString);

                // Both keys are written only after register succeeds, so a failure leaves nothing
                // stored and the next run tries again.
                sharedPreferences.edit().putString("registrationID", regID).apply();
                sharedPreferences.edit().putString("FCMtoken", FCMtoken).apply();
            }
            // Register again when the stored token differs from the current one
            else if (!sharedPreferences.getString("FCMtoken", "").equals(FCMtoken)) {

                NotificationHub hub = new NotificationHub(hubName,
                        hubListenConnectionString, this);

                Log.d(TAG, "NH Registration refreshing with token(else if) : " + FCMtoken);
                String[] tags = MyStreamsHelper.fetchMyStreamsToNotify();
                logTags(tags);
                regID = hub.register(FCMtoken, tags).getRegistrationId();

                resultString = "New NH Registration Successfully - RegId FCM token was null -->" + regID;
                Log.d(TAG, resultString);

                sharedPreferences.edit().putString("registrationID", regID ).apply();
                sharedPreferences.edit().putString("FCMtoken", FCMtoken ).apply();
            }
            else {
                resultString = "Previously Registered Successfully - RegId : " + regID;
            }
        } catch (Exception e) {
           Log.e(TAG, "Failed to complete registration", e);
        }
    }

    private void logTags(String[] tags) {
        String ret = " TAG for Azure: ";
        // This throws if fetchMyStreamsToNotify returns null. The catch in onHandleIntent then
        // aborts the registration.
        for (int i = 0; i < tags.length; i++) {
            ret += " " + tags[i];
        }
        Log.d(TAG, ret);
    }
}
