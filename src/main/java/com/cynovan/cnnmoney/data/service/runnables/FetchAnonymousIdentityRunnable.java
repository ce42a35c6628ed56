/*
 * Obtains an anonymous user id from the registration URL stored in the default prefs under
 * anonymous_registration, saves it as anon_uid, and raises the anonymousUIDReceive event. run does
 * the lookup and the fetch; saveAnonymousCredentials writes the id, fires the event, then releases
 * the configuration. With no stored URL, a null response, no id field, or an empty id, nothing is
 * saved and no event fires.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class make a network call to retrieve the anonymous UID 
 * 
 */
public class FetchAnonymousIdentityRunnable implements Runnable {

	private CNNMoneyStreamConfiguration conf;
	private String _uid;
	private final static String TAG = FetchAnonymousIdentityRunnable.class.getSimpleName();
	
	public FetchAnonymousIdentityRunnable(CNNMoneyStreamConfiguration conf){
		this.conf = conf;
	}

	@Override
	public void run() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(conf.getContext());
        String url = sharedPrefs.getString("anonymous_registration", "");

        if(!url.equalsIgnoreCase("")){
        	JSONObject _obj = CNNMoneyHttpUtils.fetchAnonymousUid(url);
        	if(_obj!=null){
        		try {
        			if(_obj.has("id")){
        				_uid = _obj.getString("id");
        				if(_uid!=null && !_uid.equalsIgnoreCase("")){
        					saveAnonymousCredentials();
        				}
        			}
        			// The response is logged whether or not an id was found.
        			Log.d(TAG, " auth obj: " + _obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "ERROR fetching anonymous UID");
					// Only this failure path and a successful save clear conf; the other paths
					// that find no id keep it.
					conf = null;
				}
        	}
        }
	}
	
	private void saveAnonymousCredentials(){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(conf.getContext());
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.putString("anon_uid", _uid);
		prefsEditor.apply();
		// The event is raised right after apply, whose in-memory update makes anon_uid readable at
		// once.
		conf.OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE.anonymousUIDReceive);
		conf = null;
	}

}
