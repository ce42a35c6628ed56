/*
 * Registers the device with the notification hub when needed, on the IntentService worker thread.
 * It reads the current FCM token and the tag list of streams to notify. It compares these with the
 * registration id, token and tags string stored in default SharedPreferences. It registers again
 * only if there is no stored id, or if the token or tags differ, and then stores the new values.
 * Any failure is logged and swallowed.
 */
package com.cynovan.cnnmoney.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.Arrays;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Always uses the prod hub name and connection string; the dev pair in
        // NotificationSettings is not read here.
        String hubName = NotificationSettings.HubName;
        String hubListenConnectionString = NotificationSettings.HubListenConnectionString;
        String resultString = null;
        try {
            // Obtain the current token from Firebase.
            String FCMtoken = FirebaseInstanceId.getInstance().getToken();
            String regID = sharedPreferences.getString("registrationID", null);
            String[] tags = MyStreamsHelper.fetchMyStreamsToNotify();
            // Registration happens only when there is no stored id, or the FCM token or the tags
            // (the streams to notify) have changed since the last one.
            if (regID == null) {
                NotificationHub hub = new NotificationHub(hubName,
                        hubListenConnectionString, this);
                logTags(tags);
                regID = hub.register(FCMtoken, tags).getRegistrationId();

                resultString = "New NH Registration Successful - RegId was null -->: " + regID;
                Log.d(TAG, resultString);

                // Stored only after register returns, so if registration throws nothing is saved
                // and the next run tries again.
                sharedPreferences.edit().putString("registrationID", regID).apply();
                sharedPreferences.edit().putString("FCMtoken", FCMtoken).apply();
                // Tags are stored as Arrays.toString and compared as that string, so ["a","b"]
                // becomes "[a, b]" and reordering the same tags triggers a re-registration.
                sharedPreferences.edit().putString("NHtags", Arrays.toString(tags)).apply();
            }
            // Register again when the stored token or tags differ from the current ones
            else if (!sharedPreferences.getString("FCMtoken", "").equals(FCMtoken)
                    || !sharedPreferences.getString("NHtags", "").equals(Arrays.toString(tags))) {

                NotificationHub hub = new NotificationHub(hubName,
                        hubListenConnectionString, this);

                Log.d(TAG, "NH Registration refreshing with token(else if) : " + FCMtoken);
                logTags(tags);
                regID = hub.register(FCMtoken, tags).getRegistrationId();

                resultString = "New NH Registration Successfully - RegId FCM token was null -->" + regID;
                Log.d(TAG, resultString);

                sharedPreferences.edit().putString("registrationID", regID ).apply();
                sharedPreferences.edit().putString("FCMtoken", FCMtoken ).apply();
                sharedPreferences.edit().putString("NHtags", Arrays.toString(tags)).apply();
            }
            else {
                resultString = "Previously Registered Successfully - RegId : " + regID;
            }
        } catch (Exception e) {
           Log.e(TAG, "Failed to complete registration", e);
        }
    }

    /**
     * Joins the tags with spaces for the debug log. A null array throws here, and the catch in
     * onHandleIntent logs it as a failed registration.
     */
    private void logTags(String[] tags) {
        String ret = " TAG for Azure: ";
        for (int i = 0; i < tags.length; i++) {
            ret += " " + tags[i];
        }
        Log.d(TAG, ret);
    }
}
