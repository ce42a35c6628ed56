/*
 * Builds the home news screen: a stock-index banner, a breaking-news strip, a top-stories list and
 * eight collapsible category sections. Each of these is filled from a JSON feed fetched with the
 * shared HTTP client. onCreate wires the views and category bars and handles the push-notification
 * opt-in, while onResume and refresh start the network requests. The stock and top-stories
 * callbacks each set a flag and call showContentIfReady, which swaps the splash or progress
 * overlay for the content once both flags are set. lastNewsFetched limits the top-stories request
 * to once per five minutes across resumes.
 */
package com.cynovan.cnnmoney.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.valdano.notify.sdk.Notify;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends CNNMoneyActivity {

	private static final String LOG_TAG = "CNNMoney";
	private View splash;
	private View mainContent;
	private View mainContentNews;
	private View progress;
	/**
	 * Completion flags for the two requests that gate the splash. The callbacks set them to true
	 * and nothing here resets them, so once the first pair has finished, any later completion
	 * reveals the content at once.
	 */
	private boolean topStoriesFetched = false;
	private boolean stocksFetched;
	private CNNMoneyApplication app;
	/**
	 * Time of the last top-stories request. It stays null until the first onResume, so that first
	 * resume always fetches.
	 */
	private Date lastNewsFetched;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news);
		
		splash = findViewById(R.id.splash);
		mainContent = findViewById(R.id.main_content);
		mainContentNews = findViewById(R.id.main_content_news);
		progress = findViewById(R.id.progress);
		
		app = (CNNMoneyApplication) getApplication();
		
		// If the application is already started the splash is skipped. Otherwise the progress
		// overlay is hidden, so only the splash shows until the first data arrives.
		if(app.isStarted()) {
			splash.setVisibility(View.GONE);
			mainContent.setVisibility(View.VISIBLE);
		}
		else {
			progress.setVisibility(View.GONE);
		}
		
		// Each bar toggles its own container and reloads that container's feed on every expand.
		// The last argument is the section name passed to analytics and to the article rows.
		setupCategoryBar(R.id.category_business, R.id.business_container, "http://money.cynovan.com/mobile/json/news.json", "business_news");
		setupCategoryBar(R.id.category_technology, R.id.technology_container, "http://money.cynovan.com/mobile/json/technology.json", "technology");
		setupCategoryBar(R.id.category_personal_finance, R.id.personal_finance_container, "http://money.cynovan.com/mobile/json/pf.json", "personal_finance");
		setupCategoryBar(R.id.category_small_business, R.id.small_business_container, "http://money.cynovan.com/mobile/json/smbusiness.json", "small_business");
		setupCategoryBar(R.id.category_economy, R.id.economy_container, "http://money.cynovan.com/mobile/json/economy.json", "economy");
		setupCategoryBar(R.id.category_termsheet, R.id.termsheet_container, "http://money.cynovan.com/mobile/json/termsheet.json", "finance");
		setupCategoryBar(R.id.category_fortune, R.id.fortune_container, "http://money.cynovan.com/mobile/json/fortune.json", "fortune");
		setupCategoryBar(R.id.category_money, R.id.money_container, "http://money.cynovan.com/mobile/json/moneymag.json", "money");
		
		setupNav(Nav.News);
		
		// Ad targeting fields read by the base activity; the home screen uses a rollup with no
		// section.
		adRollup = "homepage";
		adSection = null;		
		
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		//if user has been asked before and we registered, then sync the preference
		if (prefs.getBoolean("asked_for_push", false)) {

			//user wants to receive push
			if (prefs.getBoolean("push_preference", true) == true) {
				// The user was asked before and opted in, which is also the default when the key
				// is missing. In that case the device is registered with the notification service
				// on every launch and the preference is written back as true.
				final Notify notify = new Notify("http://mobile-notify.valdano.com/pns-mobile");
				notify.registerDeviceWithGoogle(this, "push-sender@example.com");
				
				//save preference to shared preferences
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("push_preference", true);
				editor.commit();

			}

		}
		
		//user has not been asked, do it now
		else {
			
			// Both buttons store that the question was asked along with the choice, but neither
			// registers the device here, so a Yes takes effect through the branch above on a later
			// onCreate. Dismissing the dialog with back stores nothing, so the question is asked
			// again.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Breaking News");  
			alert.setMessage("Do you want to receive Breaking News notifications?"); 

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					
					//save shared prefs
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("asked_for_push", true);
					editor.putBoolean("push_preference", false);
					editor.commit();

				}  
			});  

			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  

					//save shared prefs
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("asked_for_push", true);
					editor.putBoolean("push_preference", true);
					editor.commit();
				}  
			});  

			alert.show();
			
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
				
		// Stocks and breaking news are fetched on every resume; only the top stories are throttled
		// below.
		fetchStockIndexes();
		fetchBreakingNews();
		
		long now = new Date().getTime();
		
		// Refetch when nothing was fetched yet or when more than 300000 ms (5 × 60 × 1000) have
		// passed. For example, resuming 4 minutes after the last fetch gives 240000, so the list
		// is left as it is.
		if(lastNewsFetched == null || ((now - lastNewsFetched.getTime()) > 5 * 60 * 1000)) {
			lastNewsFetched = new Date();
			
			// While the app is not yet started, the splash covers everything and startApp marks
			// the app as started. Later passes then take the else branch and show the progress
			// overlay above the existing content, with the news area hidden.
			if(!app.isStarted() && ((now - lastNewsFetched.getTime()) <= 30 * 60 * 1000)) {
				splash.setVisibility(View.VISIBLE);
				mainContent.setVisibility(View.GONE);
				findViewById(R.id.header_shadow).setVisibility(View.GONE);
				findViewById(R.id.nav_shadow).setVisibility(View.GONE);
				app.startApp();
			}
			else {
				progress.setVisibility(View.VISIBLE);
				mainContent.setVisibility(View.VISIBLE);
				mainContentNews.setVisibility(View.INVISIBLE);
			}
			
			fetchTopStories("http://money.cynovan.com/mobile/json/homepage.json", "latest_news");	
		}
		
		TallavexHelper.onPageView("CNN Money News Home", null, "News", null, null, null);
	}

	@Override
	public void refresh() {
		// Resets the five-minute window so an onResume right after a manual refresh does not fetch
		// again, then reloads all three feeds unconditionally.
		lastNewsFetched = new Date();

		fetchStockIndexes();
		fetchBreakingNews();
		fetchTopStories("http://money.cynovan.com/mobile/json/homepage.json", "latest_news");
	}

	private void setupCategoryBar(int categoryBarId, final int containerId, final String url, final String section) {
		View categoryBar = findViewById(categoryBarId);
		categoryBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The container is looked up on each click from the captured id, and its
				// visibility is the only record of whether it is expanded.
				View container = findViewById(containerId);
				if(container.getVisibility() == View.VISIBLE) {
					container.setVisibility(View.GONE);
					TallavexHelper.onEvent("Section_Click", "Section_Module_Collapse", section, "News", section, null, null);
				}
				else {
					fetchSectionNews(url, containerId, section);
					container.setVisibility(View.VISIBLE);
					TallavexHelper.onEvent("Section_Click", "Section_Module_Expand", section, "News", section, null, null);
				}
			}
		});
	}
	
	private void fetchStockIndexes() {
		client.get(this, "http://markets.money.cynovan.com//services/api/mobile/markets.asp?outputFormat=json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Walks Api.groups.Index_US.quote and uses only the entry whose symbol is
					// INDU, shown as DOW. Any missing key throws and is logged.
					JSONArray results = response.getJSONObject("Api").getJSONObject("groups").getJSONObject("Index_US").getJSONArray("quote");
					for(int i = 0; i < results.length(); i++) {
					    JSONObject o = (JSONObject) results.get(i);
					    String symbol = o.getString("symbol");
					    if("INDU".equals(symbol)) {
					    	((TextView)findViewById(R.id.stock_title)).setText("DOW");
				    		// The sign only chooses the arrow, and the text shows the absolute
				    		// value. So -0.5 becomes "0.5%" with a down arrow, and 0.0 counts as
				    		// up.
				    		double percentage = o.getDouble("changePct");
				    		((TextView)findViewById(R.id.stock_percentage)).setText(Math.abs(percentage) + "%");
				    		
				    		if(percentage < 0.0)
				    			((ImageView)findViewById(R.id.stock_arrow)).setImageResource(R.drawable.arrow_down);
				    		else
				    			((ImageView)findViewById(R.id.stock_arrow)).setImageResource(R.drawable.arrow_up);
					    	break;
					    }
					}

					// The splash is dismissed only once both stocks and top stories have arrived,
					// in either order; the same check runs at the end of fetchTopStories. A failed
					// request sets its flag when it finishes, so the splash still goes away.
					stocksFetched = true;
					showContentIfReady();
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching stock indexes", e);
				}
			}

			@Override
			public void onFinish() {
				stocksFetched = true;
				showContentIfReady();
			}
		});
	}
	
	private void fetchBreakingNews() {
		client.get(this, "http://money.cynovan.com/mobile/json/bn.json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray results = response.getJSONArray("items");
					// Only the first feed item is read, and an empty array throws and leaves the
					// strip as it was. A blank or whitespace-only title hides the strip.
					JSONObject bn = (JSONObject) results.get(0);
					String headline = bn.getString("title");
					if(headline == null || "".equals(headline.trim())) {
						findViewById(R.id.breaking_news).setVisibility(View.GONE);
					}
					else {
						((TextView)findViewById(R.id.breaking_news_text)).setText(headline);
						findViewById(R.id.breaking_news).setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching breaking news", e);
				}
			}
		});		
	}

	private void fetchTopStories(final String feed, final String section) {
		client.get(this, feed, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The array is captured and the rows are built inside runOnUiThread, so every
					// view change happens on the UI thread.
					final JSONArray results = response.getJSONArray("items");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								LinearLayout topStoriesContainer1 = (LinearLayout) findViewById(R.id.topstories_container1);
								// Both containers are emptied first, so a refetch replaces the
								// rows instead of appending to them.
								topStoriesContainer1.removeAllViews();
								LinearLayout topStoriesContainer2 = (LinearLayout) findViewById(R.id.topstories_container2);
								topStoriesContainer2.removeAllViews();
								for(int i = 0; i < results.length(); i++) {
									JSONObject result;
									int containerId;
									try {
										result = (JSONObject)results.get(i);
										// Indexes 0 to 3 go to the first container and index 4
										// onward to the second. An entry that is not an object is
										// skipped by continue.
										containerId = R.id.topstories_container1;
										if(i > 3)
											containerId = R.id.topstories_container2;
									}
									catch(Exception e) {
										continue;
									}
									// The sixth argument is true only for index 0, and the seventh
									// is false for the first row of each container (0 and 4).
									// Reading contenttype throws if the key is missing. That
									// exception reaches the outer catch and ends the loop, leaving
									// the flag to onFinish.
									Utils.createNewsArticle(result, containerId, NewsActivity.this, feed, i, i == 0, i != 0 && i != 4, "video".equals(result.getString("contenttype")), section);
									// Stops after index 11, so at most 12 stories are shown: 4 in
									// the first container and up to 8 in the second.
									if(i >= 11) 
										break;
								}
								topStoriesContainer1.setVisibility(View.VISIBLE);
								topStoriesContainer2.setVisibility(View.VISIBLE);
								
								topStoriesFetched = true;
								showContentIfReady();
							}
							catch(Exception e) {
								Log.e(LOG_TAG, "error fetching " + section + " news", e);
							}
						}
					});
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching " + section + " news", e);
				}
			}

			@Override
			public void onFinish() {
				topStoriesFetched = true;
				showContentIfReady();
			}
		});
	}

	private void showContentIfReady() {
		// Requires both flags. It also restores the header and nav shadows that were hidden for
		// the splash.
		if(topStoriesFetched && stocksFetched) {
			splash.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			mainContent.setVisibility(View.VISIBLE);
			mainContentNews.setVisibility(View.VISIBLE);
			findViewById(R.id.header_shadow).setVisibility(View.VISIBLE);
			findViewById(R.id.nav_shadow).setVisibility(View.VISIBLE);
		}
	}
	
	private void fetchSectionNews(final String feed, final int containerId, final String section) {
		client.get(this, feed, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					final JSONArray results = response.getJSONArray("items");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								LinearLayout container = (LinearLayout) findViewById(containerId);
								container.removeAllViews();
								for(int i = 0; i < results.length(); i++) {
									JSONObject result;
									try {
										result = (JSONObject)results.get(i);
									}
									catch(Exception e) {
										continue;
									}
									// Rows are built the same way as the top stories but into one
									// container, with the seventh argument false only at index 0
									// and at most 12 rows. Only success is handled, so after a
									// failed request the just-expanded container keeps its
									// previous rows.
									Utils.createNewsArticle(result, containerId, NewsActivity.this, feed, i, i == 0, i != 0, "video".equals(result.getString("contenttype")), section);
									if(i >= 11) 
										break;
								}
							}
							catch(Exception e) {
								Log.e(LOG_TAG, "error fetching " + section + " news", e);
							}
						}
					});
				}
				catch(Exception e) {
					Log.e(LOG_TAG, "error fetching " + section + " news", e);
				}
			}
		});
	}	
}
