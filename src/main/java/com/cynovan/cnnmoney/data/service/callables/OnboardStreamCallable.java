package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the JSON Feed for Onboarding Stream's containing STream UIDs 
 * (corresponding to existing StreamUIDs on the Stream Hierarchy)
 */
public class OnboardStreamCallable implements Callable<String[]> {
	private Context mContext;
	
	public OnboardStreamCallable(Context cntx) {
		mContext = cntx;
	}
	
	@Override
	public String[] call() throws Exception {
		// With no stored onboarding URL the fetch is called with an empty string.
		String _onboardingUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("url_onboarding", "");
		return getArrayUids(CNNMoneyHttpUtils.fetchJSON(_onboardingUrl));
	}
	
	/**
	 * Gets the Array of Stream UIDs 
	 * 
	 * @param json
	 *            JSON Object with stream parameters
	 * @return String[] of StreamUIDs referenced by onboard streams
	 */
	private String[] getArrayUids(JSONObject json) {
		JSONArray _data;
		String[] uids = null;
		try {
			// A missing onboarding_streams key yields null instead of an empty array.
			if (json.has("onboarding_streams")) {
				_data = json.getJSONArray("onboarding_streams");
				if (_data != null && _data.length() > 0)
				{
					// An empty array also yields null, so callers only need one null check.
					uids = new String[_data.length()];
					for (int i=0; i < _data.length(); i++)
					{
						uids[i] = (String) _data.getString(i);
					}
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uids;
	}	
}
