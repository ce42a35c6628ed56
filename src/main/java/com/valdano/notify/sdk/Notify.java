package com.valdano.notify.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the Notify service: registers a device token and feature subscriptions by POSTing
 * JSON to baseUrl plus a fixed path. Each call blocks on the network, so it must not run on the
 * main thread.
 */
public class Notify {

	private static final String TAG = Notify.class.getName();
	private static final String APP_PATH = "/application-action";
	private static final String FEATURE_PATH = "/feature-action";
	private static final String PLATFORM = "C2DM";
	private static final String REGISTER_ACTION = "registerApp";
	private static final String UNREGISTER_ACTION = "unregisterApp";
	private static final String REGISTER_FEATURES_ACTION = "registerFeatures";
	private static final String UNREGISTER_FEATURES_ACTION = "unregisterFeatures";
	private String baseUrl;

	public Notify(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	
	/**
	 * Registers with google using the sender ID. Google C2DM server will respond
	 * in the BroadCastReceiver with a deviceId which can be used by the
	 * registerDeviceWithNotify method.
	 * 
	 * @param context
	 * @param googleAppId
	 */
	public void registerDeviceWithGoogle(Context context, String googleAppId) {
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		// Services are started by explicit intents only from API 21: the push service's package.
		registrationIntent.setPackage("com.google.android.gsf");
		// C2DM requires an "app" PendingIntent so the registration service can identify the
		// calling package; the empty Intent is used only for that identity.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context,
				0, new Intent(), 0)); // boilerplate
		registrationIntent.putExtra("sender", googleAppId);
		// The result arrives asynchronously in a BroadcastReceiver, not through a return value.
		context.startService(registrationIntent);

	}

	/**
	 * Register the deviceToken with the Notify service
	 * 
	 * @param appName
	 *            - the application name
	 * @param deviceToken
	 *            - the device token returned by google
	 * @return boolean value indicating success or failure
	 */
	public boolean registerDeviceWithNotify(String appName, String deviceToken) {

		boolean success = false;
		try {
			Log.d(TAG, "registering deviceId: " + deviceToken
					+ ", appName: " + appName + ", platform: " + PLATFORM);
			// Create HttpClient and POST request
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject json = new JSONObject();

			// baseUrl is concatenated directly, so it must not end with a slash or the path
			// doubles it.
			HttpPost post = new HttpPost(baseUrl + APP_PATH);
			json.put("action", REGISTER_ACTION);
			json.put("deviceToken", deviceToken);
			json.put("platform", PLATFORM);
			json.put("appName", appName);
			StringEntity se;
			se = new StringEntity(json.toString());

			// This sets the entity's Content-Type to JSON.
			se.setContentType("application/json");
			post.setEntity(se);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			String statusReason = response.getStatusLine().getReasonPhrase();
			Log.d(TAG, "registered device, got back: " + statusCode
					+ " " + statusReason);
			// Only exactly 200 counts as success; other 2xx codes and any exception return false.
			if (statusCode == 200) {
				success = true;
			}
		} catch (Exception e) {
			// Failures are printed to stderr rather than logged, unlike the other network methods.
			e.printStackTrace();
		}
		return success;

	}
	
	/**
	 * Unregisters this application from Google C2DM.
	 * 
	 * @param context
	 */
	public void unregisterDeviceWithGoogle(Context context) {
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.UNREGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// No sender is needed to unregister; the PendingIntent alone identifies the app.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context,
				0, new Intent(), 0)); // boilerplate
		context.startService(registrationIntent);

	}

	/**
	 * Unregister the deviceToken with the Notify service
	 * 
	 * @param appName
	 *            - the application name
	 * @param deviceId
	 *            - the device token returned by google
	 * @return boolean value indicating success or failure
	 */
	public boolean unregisterDeviceWithNotify(String appName, String deviceId) {

		boolean success = false;
		try {
			// Create HttpClient and POST request
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject json = new JSONObject();

			HttpPost post = new HttpPost(baseUrl + APP_PATH);
			json.put("action", UNREGISTER_ACTION);
			json.put("deviceToken", deviceId);
			json.put("appName", appName);
			json.put("platform", PLATFORM);
			StringEntity se;
			se = new StringEntity(json.toString());
			se.setContentType("application/json");
			post.setEntity(se);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			String statusReason = response.getStatusLine().getReasonPhrase();
			Log.d(TAG, "unregistered device. HTTP status: " + statusCode
					+ " " + statusReason
					+ "contents: "
					+ convertStreamToString(response.getEntity().getContent()));
			if (statusCode == 200) {
				success = true;
			}
		} catch (Exception e) {
			// valueOf guards against a null message, which Log.e would not accept.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return success;

	}

	/**
	 * Registers for a list of features
	 * 
	 * @param appName
	 * @param deviceId
	 * @param features
	 * @return
	 */
	public boolean registerForFeatures(String appName, String deviceId,
			List<Feature> features) {
		boolean success = updateFeatures(appName, deviceId, features,
				REGISTER_FEATURES_ACTION);
		return success;
	}

	/**
	 * Registers for a single feature
	 * 
	 * @param appName
	 * @param deviceId
	 * @param feature
	 * @return
	 */
	public boolean registerForFeature(String appName, String deviceId,
			Feature feature) {
		// A null feature is added as-is and fails inside updateFeatures with a
		// NullPointerException, yielding false.
		List<Feature> features = new ArrayList<Feature>();
		features.add(feature);
		return registerForFeatures(appName, deviceId, features);
	}

	/**
	 * Unregisters for a list of features
	 * 
	 * @param appName
	 * @param deviceId
	 * @param features
	 * @return
	 */
	public boolean unregisterForFeatures(String appName, String deviceId,
			List<Feature> features) {
		boolean success = updateFeatures(appName, deviceId, features,
				UNREGISTER_FEATURES_ACTION);
		return success;
	}

	/**
	 * Unregisters for a single feature
	 * 
	 * @param appName
	 * @param deviceId
	 * @param feature
	 * @return
	 */
	public boolean unregisterForFeature(String appName, String deviceId,
			Feature feature) {
		List<Feature> features = new ArrayList<Feature>();
		features.add(feature);
		return unregisterForFeatures(appName, deviceId, features);
	}

	/**
	 * Internal method to execute action on features
	 * @param appName
	 * @param deviceId
	 * @param features
	 * @param action
	 * @return
	 */
	private boolean updateFeatures(String appName, String deviceId,
			List<Feature> features, String action) {
		boolean success = false;
		try {
			// Create HttpClient and POST request
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject json = new JSONObject();

			HttpPost post = new HttpPost(baseUrl + FEATURE_PATH);
			json.put("action", action);
			json.put("deviceToken", deviceId);
			json.put("appName", appName);
			json.put("platform", PLATFORM);
			JSONArray jsonFeatures = new JSONArray();
			// An empty list still sends the request with "features": [].
			for (Feature feature : features) {
				JSONObject jsonFeature = new JSONObject();
				jsonFeature.put("name", feature.getName());
				jsonFeature.put("path", feature.getPath());
				jsonFeatures.put(jsonFeature);
			}
			json.put("features", jsonFeatures);

			StringEntity se = new StringEntity(json.toString());

			se.setContentType("application/json");
			post.setEntity(se);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			String statusReason = response.getStatusLine().getReasonPhrase();
			Log.d(TAG, action + " action, got back: " + statusCode
					+ " " + statusReason);
			if (statusCode == 200) {
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "exception updating features", e);
		}
		return success;

	}

	/**
	 * 
	 * Reads the response stream into a string for the purpose of output.
	 * 
	 * @param is
	 *            The input stream to convert
	 * @return
	 * @throws IOException
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder(1024);
		char[] buffer = new char[1024];
		if (is != null) {
			Reader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			int n = 0;
			// The loop stops at -1 at end of stream; a zero-length read cannot occur with a
			// non-empty buffer, so > 0 is equivalent here.
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
		}

		// A null stream yields an empty string rather than an exception.
		return sb.toString();
	}

}
