/*
 * Fetches a banner ad for one view from the ad server and displays it. loadAd stores the rollup,
 * section and position, builds a request URL from them plus cached device, carrier and session
 * values, and issues an asynchronous GET. The XML reply is converted to JSON, the first jpg or gif
 * entry sized 320x50 or 480x75 is picked, and loadImage records its click and tracking URLs before
 * handing the image path to the superclass loader. When the image arrives, imageLoaded shows the
 * view and sends impression pings on background tasks; a parse failure hides the view.
 */
package com.cynovan.cnnmoney.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.images.AsyncImageViewListener;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.cynovan.cnnmoney.utils.Utils;
import com.cynovan.json.JSONArray;
import com.cynovan.json.JSONObject;
import com.cynovan.json.XML;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Display an ad from mobile ad server.
 * 
 */
public class AdView extends AsyncImageView implements AsyncImageViewListener {
	
	private static final String LOG_TAG = "CNNMoney";
	private static final String AD_TAG_PREFIX = "cnn_money";
    private static final String AD_TAG_PAGETYPE = "money_android_phone";
    private static final String AD_TAG_TEST = "&cnn_money_status=qai";
    private static final String URL_BASE = "http://ads.adserver.example/html.ng/";
    
    /**
     * Filled by loadImage from the chosen ad entry; clickUrl opens on a plain click,
     * expandedClickback is pinged on a listener click.
     */
    private String clickUrl;
    private String expandedClickback;
    private AdViewClickListener listener;
    /**
     * Request parameters saved by loadAd for buildURL; any that are null are left out of the
     * query.
     */
    private String rollup;
    private String section;
    private String position;
    /**
     * Set when the first load starts, so later loadAd calls on the same view do nothing.
     */
    private String url;
	private String imageUrl;
    private String impUrl;
    private String thirdPartyUrl;
    private String expandedUrl;
	/**
	 * Static caches shared by all AdViews and filled on first use; SESSION_ID holds -1 until a
	 * value is generated.
	 */
	private static String USER_AGENT = null;
	private static String CARRIER_TYPE = null;
	private static long SESSION_ID = -1;
	/**
	 * One HTTP client shared by every AdView for ad requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void loadAd(String rollup, String sectionId, String position, 
			Activity activity,	AdViewClickListener listener) {
		// Set before delegating so loadImage can pass the expanded URL to it and the click handler
		// can route to it.
		this.listener=listener;
		loadAd(rollup,sectionId,position, activity);
	}

	/**
	 * Create a URL based on section we are showing this ad on, then request and
	 * process the response.
	 * 
	 * @param sectionId
	 *            section the ad is shown on
	 */
	public void loadAd(String rollup, String sectionId, String position, 
			final Activity activity) {

		if (url == null) {
			this.rollup=rollup;
			this.section=sectionId;
			this.position=position;
			
			// Registers itself so the image loader calls imageLoaded, which makes the view visible
			// and sends impressions.
			setListener(this);
			url = buildURL(activity);

			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String xml) {

					JSONObject json;
					JSONObject jsonWrapper;

					try {
						// The reply is XML; it is turned into JSON and re-parsed so the nested
						// path below can be walked.
						jsonWrapper = new JSONObject(XML.toJSONObject(xml).toString());
					} catch (Exception e) {
						
						Log.e(LOG_TAG, "error displaying ad", e);
						setVisibility(View.GONE);
						return;

					}
					try {
						// Picks the first jpg or gif entry of 320x50 or 480x75 and stops; if none
						// matches, nothing loads and visibility is left as it was.
						JSONArray array = jsonWrapper.getJSONObject(
								"requestresponse").getJSONObject("zoneresponse")
								.getJSONObject("ad_img")
								.getJSONArray("adimage");
						
						for (int i = 0; i < array.length(); i++) {
							json = (JSONObject) array.get(i);
							if (isImage(json.getString("type")) && json.getInt("width") == 320 && json.getInt("height") == 50) {
								loadImage(json, activity);
								break;
							} else if (isImage(json.getString("type")) && json.getInt("width") == 480 && json.getInt("height") == 75) {
								loadImage(json, activity);
								break;
							}
						}
					} catch (Exception e) {

						// a single ad image comes as an object rather than an array
						try {
							// Same size rules as the array case, applied to a lone entry.
							json = jsonWrapper.getJSONObject("requestresponse")
									.getJSONObject("zoneresponse")
									.getJSONObject("ad_img")
									.getJSONObject("adimage");
							if (isImage(json.getString("type")) && json.getInt("width") == 320 && json.getInt("height") == 50) {
								loadImage(json, activity);
							} else if (isImage(json.getString("type")) && json.getInt("width") == 480) {
								if (json.getInt("height") == 75) {
									loadImage(json, activity);
								}
							}
							
						} catch (Exception e1) {

							Log.e(LOG_TAG, "error displaying ad", e1);
							// Hide the view when neither shape could be read or a required field
							// was missing.
							setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	private void loadImage(final JSONObject json, final Activity activity)
			throws Exception {
		// path, click and imp are required; a missing one throws, and the load ends with the view
		// hidden. threeppath is optional.
		imageUrl = json.getString("path");
		clickUrl = json.getString("click");
		impUrl = json.getString("imp");
		thirdPartyUrl = json.optString("threeppath");
		
		// An expanded ad is recorded only when the field is non-empty, and its URL goes to the
		// listener before the image loads.
		if (json.optString("expanded") != null && !"".equals(json.optString("expanded"))) {
			expandedUrl = json.optString("expanded");
			expandedClickback = json.optString("exppath");
			if (listener!=null) {
				listener.setExpandedUrl(expandedUrl);
			}
		}
		loadImage(imageUrl);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a listener the click opens the click URL in WebKitActivity; with one, the
				// listener handles it and only the expanded clickback is pinged.
				if (listener == null) {
					Intent i = new Intent(activity, WebKitActivity.class);
					i.putExtra("url", clickUrl);
					activity.startActivity(i);
				} else {
					listener.adClicked();
					if (expandedClickback != null) {
						new ImpressionTask().execute(expandedClickback);
					}
				}
			}
		});
	}

	private String buildURL(Context context) {
		// For rollup markets, no section and position top this yields URL_BASE followed by
		// site=cnn_money&cnn_money_pagetype=money_android_phone&page.allowcompete=yes&cnn_money_rollup=markets&cnn_money_position=top&m_device=…&m_carrier=…&Params.User.UserID=…&cnn_money_status=qai;
		// rollup, section and position are appended without encoding.
		StringBuilder url = new StringBuilder(URL_BASE);
		url.append("site=" + AD_TAG_PREFIX + "&");
		url.append(AD_TAG_PREFIX + "_pagetype=" + AD_TAG_PAGETYPE + "&");
		url.append("page.allowcompete=yes&");

		if (rollup != null) {
			url.append(AD_TAG_PREFIX + "_rollup=" + rollup + "&");
		}

		if (section != null) {
			url.append(AD_TAG_PREFIX + "_section=" + section + "&");
		}

		if (position != null) {
			url.append(AD_TAG_PREFIX + "_position=" + position + "&");
		}

		url.append("m_device=" + getUserAgent(context) + "&");
		url.append("m_carrier=" + getTelephoneCarrierNumber(context) + "&");
		// No trailing ampersand here because AD_TAG_TEST starts with one.
		url.append("Params.User.UserID=" + getSessionId());
		url.append(AD_TAG_TEST);

		return url.toString();
	}

	/**
	 * UTF-8 URL-encodes the user agent once per process; if encoding is unsupported the raw string
	 * is cached instead.
	 */
	private static String getUserAgent(Context ctx) {
		if (USER_AGENT != null) {
			return USER_AGENT;
		} else {
			String ua = Utils.getUserAgent(ctx, true);
			try {
				USER_AGENT = URLEncoder.encode(ua, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				USER_AGENT = ua;
			}
			return USER_AGENT;
		}
	}

	private static String getTelephoneCarrierNumber(Context ctx) {
		if (CARRIER_TYPE != null) {
			return CARRIER_TYPE;
		} else {
			TelephonyManager tmanager = (TelephonyManager) ctx
					.getSystemService(Activity.TELEPHONY_SERVICE);
			// Ampersands are stripped from the operator name before encoding, and the result is
			// cached like the user agent.
			String carrier = tmanager.getNetworkOperatorName().replace("&", "");
			try {
				CARRIER_TYPE = URLEncoder.encode(carrier.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				CARRIER_TYPE = carrier.toString();
			}
			return CARRIER_TYPE;
		}
	}

	/**
	 * Draws a random int from SHA1PRNG seeded with a fresh UUID and widens it to long, falling
	 * back to the current time in milliseconds; the value is cached, so every ad request in the
	 * process sends the same UserID.
	 */
	private static long getSessionId() {
		if (SESSION_ID != -1) {
			return SESSION_ID;
		} else {
			try {
				SecureRandom prng = java.security.SecureRandom
						.getInstance("SHA1PRNG");
				prng.setSeed(UUID.randomUUID().toString().getBytes());
				SESSION_ID = new Integer(prng.nextInt()).intValue();
				return SESSION_ID;
			} catch (java.security.NoSuchAlgorithmException ex) {
				SESSION_ID = System.currentTimeMillis();
				return SESSION_ID;
			}
		}
	}

	private boolean isImage(String type) {
		// Case-insensitive match on jpg or gif only; jpeg, png or anything else is not treated as
		// an image.
		return "jpg".equals(type.toLowerCase()) ? true : "gif".equals(type.toLowerCase());
	}

	@Override
	public void imageLoaded() {
		// Shown only after the image arrives; then the required impression URL and the optional
		// third-party URL are each pinged on their own task.
		setVisibility(View.VISIBLE);
		
		try {
			new ImpressionTask().execute(impUrl);
			if (thirdPartyUrl!=null) {
				new ImpressionTask().execute(thirdPartyUrl);
			}
		} catch (Exception e) {
			Log.i(LOG_TAG, "exception ", e);
		}

	}

	@Override
	public void imageFailure() {

	}
	
	/**
	 * Sends a GET to a tracking address: it URL-decodes the argument, builds a URI from it and
	 * ignores the response; failures are only logged.
	 */
	private class ImpressionTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet meth = new HttpGet(new URI(URLDecoder.decode(params[0])));
				HttpConnectionParams.setSocketBufferSize(meth.getParams(), 8192);
				client.execute(meth);
			} catch (Exception e) {
				Log.i(LOG_TAG, "error sending impression " + params[0], e);
			}
			return null;
		}
	}

	public String getClickUrl() {
		return clickUrl;
	}
	
	/**
	 * 
	 * @param section section
	 * @return ad url
	 */
	public static String getVideoURL(String section) {

		// Starts from the business_news rollup; a recognised lowercased section name replaces the
		// whole query suffix. For Fortune the result is the template plus
		// &cnn_money_brand=fortune&cnn_money_status=qai, with no rollup. Unknown names, business
		// and null keep the default.
		String templateVideoURL = "http://ads.adserver.example/html.ng/site=cnn_money&cnn_money_position=android_app_video";
		String rollupURL = "&cnn_money_rollup=business_news";
		String brandURL = "&cnn_money_brand=money";
		final String status_QA = "&cnn_money_status=qai";

		String url = templateVideoURL + rollupURL + status_QA;
		if (section != null) {
			String val = section.toLowerCase();
			if (val.equals("business")) {
				// good
			} else if (val.equals("technology")) {
				url = templateVideoURL + "&cnn_money_rollup=technology"
						+ status_QA;
			} else if (val.equals("personal finance")) {
				url = templateVideoURL + "&cnn_money_rollup=personal_finance"
						+ status_QA;
			} else if (val.equals("small business")) {
				url = templateVideoURL + "&cnn_money_rollup=small_business"
						+ status_QA;
			} else if (val.equals("term sheet")) {
				url = templateVideoURL + "&cnn_money_brand=fortune"
						+ "&cnn_money_rollup=finance" + status_QA;
			} else if (val.equals("fortune")) {
				url = templateVideoURL + "&cnn_money_brand=fortune" + status_QA;
			} else if (val.equals("money magazine") || val.equals("money")) {
				url = templateVideoURL + brandURL + status_QA;
			} else if (val.equals("economy")) {
				url = templateVideoURL + "&cnn_money_rollup=business_news" +
						"&cnn_money_section=economy" + status_QA;
			} else if (val.equals("markets")) {
				url = templateVideoURL + "&cnn_money_rollup=markets_and_stocks"
						+ status_QA;
			}
		}
		return url;

	}

	/**
	 * 
	 * @param section section
	 * @return ad service name
	 */
	public static String getVideoService(String section) {

		// Uses the same section names as getVideoURL; business, null and unknown names keep the
		// business_news service. For example Term Sheet maps to the finance service.
		String service = "cnn_money_android_business_news_dart";

		if (section != null) {
			String val = section.toLowerCase();
			if (val.equals("business")) {
				// good
			} else if (val.equals("technology")) {
				service = "cnn_money_android_technology_dart";
			} else if (val.equals("personal finance")) {
				service = "cnn_money_android_personal_finance_dart";
			} else if (val.equals("small business")) {
				service = "cnn_money_android_small_business_dart";
			} else if (val.equals("term sheet")) {
				service = "cnn_money_android_finance_dart";
			} else if (val.equals("fortune")) {
				service = "cnn_money_android_fortune_dart";
			} else if (val.equals("money magazine") || val.equals("money")) {
				service = "cnn_money_android_money_dart";
			} else if (val.equals("economy")) {
				service = "cnn_money_android_business_news_economy_dart";
			} else if (val.equals("markets")) {
				service = "cnn_money_android_markets_and_stocks_dart";
			}
		}
		return service;
	}

}
