/*
 * Settings screen built from the settings XML. While it is showing, each saved change goes to
 * onSharedPreferenceChanged. That method confirms a text-size change with a toast and registers or
 * unregisters the device for push notifications when the push setting changes.
 */
package com.cynovan.cnnmoney.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.cynovan.cnnmoney.R;
import com.valdano.notify.sdk.Notify;

public class SettingsActivity 
	extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOG_TAG = "CNNMoney";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	
    	//text size
        if (key.equals("text_size")) {
            Toast.makeText(this, "Text size preference saved.", Toast.LENGTH_SHORT).show();
        }
   
        //push preference
        if (key.equals("push_preference")) {
        	
        	final Notify notify = new Notify("http://mobile-notify.valdano.com/pns-mobile");
            Log.i(LOG_TAG, "turning notifcations to " + sharedPreferences.getBoolean("push_preference", true));
        	
        	// A missing value counts as on, matching the default the news screen uses when it
        	// decides whether to register.
        	if (sharedPreferences.getBoolean("push_preference", true) == true) {
        		notify.registerDeviceWithGoogle(this, "push-sender@example.com");
        	} else{
        		notify.unregisterDeviceWithGoogle(this);
        	}
        	
        }
    }

}
