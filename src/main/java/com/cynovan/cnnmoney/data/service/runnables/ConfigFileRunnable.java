/*
 * Downloads the remote configuration JSON, copies a fixed set of its keys into the app's default
 * SharedPreferences, and then raises the configFileReceive event on the held configuration object.
 * Each value starts as an empty string, or false for the ads flag, and is replaced only when the
 * key is present. So a key missing from a fetched document overwrites any stored value with that
 * default. The event fires after the prefs are written, and the configuration reference is dropped
 * at the end of a completed run and also when a JSONException stops it.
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
 * This class will fetch the current dynamic configuration file from CNNMoneyStreamConfiguration and store its values in the SharedPrefs object
 * 
 */
public class ConfigFileRunnable implements Runnable {
	
	private CNNMoneyStreamConfiguration config;
	private final static String TAG = ConfigFileRunnable.class.getSimpleName();

	public ConfigFileRunnable(CNNMoneyStreamConfiguration config){
		this.config = config;
	}

	@Override
	public void run() {
		// When the fetch returns null, the stored preferences are kept and the configure event
		// still fires.
		JSONObject js = CNNMoneyHttpUtils.fetchJSON(CNNMoneyStreamConfiguration.getConfigUrl());
		try{
		// These defaults are what gets stored for any key absent from the response.
		String alerts = "";
		String streams = "";
		String cards = "";
		String add_streams_tree = "";
		String home_stream = "";
		String wallet = "";
		String cnnmoney_video = "";
		String campaigns = "";
		String market_data = "";
        String url_search_streams = "", url_search_symbols = "", url_search_market = "";
        String url_search_streams_multiple = "", url_search_symbols_multiple = "", url_search_market_multiple = "";
		String url_onboarding = "";
        boolean amazon_ads_enabled = false;

		if(js!=null){
			if(js.has("alerts")){
				alerts = js.getString("alerts");
			}
			if(js.has("streams")){
				streams = js.getString("streams");
			}
			if(js.has("cards")){
				cards = js.getString("cards");
			}
			// Only this key logs on both paths, so a response without it leaves an error line in
			// the log.
			if(js.has("add_streams_tree")){
				add_streams_tree = js.getString("add_streams_tree");
				Log.d(TAG, "add_streams_tree : " + add_streams_tree);
			}else{
				Log.e(TAG, " error: no ADD STREAM TREE found");
			}
			if(js.has("home_stream")){
				home_stream = js.getString("home_stream");
			}
			if(js.has("wallet")){
				wallet = js.getString("wallet");
			}
			if(js.has("cnnmoney_video")){
				cnnmoney_video = js.getString("cnnmoney_video");
			}
			if(js.has("campaigns")){
				campaigns = js.getString("campaigns");
			}
            if(js.has("url_search_streams")){
                url_search_streams = js.getString("url_search_streams");
            }
            if(js.has("url_search_symbols")){
                url_search_symbols = js.getString("url_search_symbols");
            }
            if(js.has("url_search_market")){
                url_search_market = js.getString("url_search_market");
            }
            if(js.has("url_search_streams_multiple")){
                url_search_streams_multiple = js.getString("url_search_streams_multiple");
            }
            if(js.has("url_search_symbols_multiple")){
                url_search_symbols_multiple = js.getString("url_search_symbols_multiple");
            }
            if(js.has("url_search_market_multiple")){
                url_search_market_multiple = js.getString("url_search_market_multiple");
            }
			if(js.has("market_data")){
				market_data = js.getString("market_data");
			}
            if(js.has("amazon_ads_enabled")){
                // getBoolean accepts a JSON boolean or the text "true" or "false" in any case, and
                // throws JSONException otherwise. That aborts run before anything is saved and
                // before the event fires.
                amazon_ads_enabled = js.getBoolean("amazon_ads_enabled");
            }

            // The response key is onboarding, but the value is stored under url_onboarding.
            if(js.has("onboarding")){
                url_onboarding = js.getString("onboarding");
            }

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(config.getContext());
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("alerts", alerts);
			editor.putString("add_streams_tree", add_streams_tree);
			editor.putString("streams", streams);
			editor.putString("cards", cards);
			editor.putString("home_stream", home_stream);
			editor.putString("wallet", wallet);
			editor.putString("cnnmoney_video", cnnmoney_video);
			editor.putString("campaigns", campaigns);
			editor.putString("market_data", market_data);
			// splash_add_stream is reset to false on every successful fetch, whatever the response
			// holds.
			editor.putBoolean("splash_add_stream", false);
			editor.putString("url_search_streams", url_search_streams);
			editor.putString("url_search_symbols", url_search_symbols);
			editor.putString("url_search_market", url_search_market);

            editor.putString("url_search_streams_multiple", url_search_streams_multiple);
            editor.putString("url_search_symbols_multiple", url_search_symbols_multiple);
            editor.putString("url_search_market_multiple", url_search_market_multiple);

            editor.putBoolean("amazon_ads_enabled", amazon_ads_enabled);

            editor.putString("url_onboarding", url_onboarding);

			// apply updates the in-memory prefs at once and writes to disk in the background, so
			// listeners reacting to the event below already read the new values.
			editor.apply();
		}
		
		config.OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE.configFileReceive);
		
		// Clearing config releases the object once the event is sent; a second run on this
		// instance would find it null.
		config = null;
		}catch(JSONException e){
			// On a JSONException nothing has been saved and no event is raised.
			config = null;
		}
	}
}
