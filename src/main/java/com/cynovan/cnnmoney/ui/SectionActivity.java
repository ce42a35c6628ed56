/*
 * Shows one news section chosen by the intent: the url, type and rollup extras pick the feed, the
 * heading and the ad targeting. VIDEO sections load a fixed video feed whose list is under videos,
 * and other types load the given url whose list is under items. Both paths end in setupItems,
 * which fills two containers with up to ten rows on the UI thread. refresh repeats the same load.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionActivity extends CNNMoneyActivity {

	private static final String LOG_TAG = "CNNMoney";
	private String url;
	private String type;
	private String articleAd;
	private View mainContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.section);
		
		mainContent = findViewById(R.id.main_content);
		
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		
		setupNav(Nav.Sections);

		adRollup = getIntent().getStringExtra("rollup");
		// articleAd is the value the rows receive. It equals the rollup except for ECONOMY, which
		// also gets its own ad section.
		articleAd = adRollup;
		adSection = null;
		
		if("ECONOMY".equals(type)) {
			adSection = "jobs_and_economy";
			articleAd = "economy";
		}
		
		if(!"VIDEO".equals(type)) {
			fetchNews();
		}
		else {
			fetchVideoNews();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void refresh() {
		if(!"VIDEO".equals(type)) {
			fetchNews();
		}
		else {
			fetchVideoNews();
		}
	}
	
	private void fetchNews() {
		client.get(this, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray results = response.getJSONArray("items");
					setupItems(results);
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching section " + type, e);
				}
				// The content is revealed and the spinner hidden whether or not parsing succeeded,
				// and before the posted rows are built.
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e(LOG_TAG, "error fetching section " + type, e);
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		});
	}
	
	private void setupItems(final JSONArray results) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The first item's pubDate drives the updated label, so an empty list throws
					// here and nothing is rendered.
					JSONObject result = (JSONObject) results.get(0);
					((TextView)findViewById(R.id.category)).setText(type);
					((TextView)findViewById(R.id.updated)).setText(Utils.doPrettyTime(result.getString("pubDate")));
					
					LinearLayout section1Container = (LinearLayout) findViewById(R.id.section1_container);
					// Child 0 of each container is kept and the rest are cleared before the new
					// rows are added.
					removeSubviews(section1Container);
					LinearLayout section2Container = (LinearLayout) findViewById(R.id.section2_container);
					removeSubviews(section2Container);
					
					boolean isVideo = "VIDEO".equals(type);
					// Shows up to ten items: 0 to 4 in the first container and 5 to 9 in the
					// second. The seventh argument is false at 0 and 5, the first row of each
					// container.
					for(int i = 0; i < Math.min(10, results.length()); i++) {
						
						if(i < 5) {
							Utils.createNewsArticle((JSONObject)results.get(i), R.id.section1_container, SectionActivity.this, url, i, i == 0, i != 0, isVideo, articleAd);
						}
						else {
							Utils.createNewsArticle((JSONObject)results.get(i), R.id.section2_container, SectionActivity.this, url, i, i == 0, i != 0 && i != 5, isVideo, articleAd);
						}
					} 
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching section " + type, e);
				}
			}
		});
	}
	
	private void fetchVideoNews() {
		client.get(this, "http://money.cynovan.com/mobile/json/video_homepage.json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray results = response.getJSONArray("videos");
					setupItems(results);
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching section " + type, e);
				}
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e(LOG_TAG, "error fetching section " + type, e);
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		});
	}	
	
	private void removeSubviews(LinearLayout container) {
		List<View> toRemove = new ArrayList<View>();
		// Starts at 1 to keep the first child. Views are collected first because removing them
		// while indexing would shift the remaining children and skip every other one.
		for(int i = 1; i < container.getChildCount(); i++) {
			toRemove.add(container.getChildAt(i));
		}
		for(View v: toRemove) {
			container.removeView(v);
		}								
	}
	
	/**
	 * Adds the row to container before filling it. A missing title or largethumbnail then throws
	 * JSONException to the caller with the view already attached.
	 */
	public View createVideoItem(final JSONObject info, LinearLayout container) throws JSONException {
		View view = getLayoutInflater().inflate(R.layout.section_video_item, null);
		container.addView(view);

		((TextView)view.findViewById(R.id.title)).setText(info.getString("title"));
		
		AsyncImageView photo = (AsyncImageView) view.findViewById(R.id.photo);
		photo.loadImage(info.getString("largethumbnail"));
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(SectionActivity.this, VideoPlayerActivity.class);
					// The player gets a URL built from the item's id; if the id is missing, the
					// error is logged and nothing starts.
					i.putExtra("url", Utils.createVideoURL(info.getString("id")));
					startActivity(i);
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error trying to start video player", e);
				}
			}
		});
		
		return view;
	}
}
