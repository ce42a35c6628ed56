/*
 * Builds a markets dashboard from four network requests. One JSON request fills the US index,
 * world index, bond, commodity and currency sections. Two more fill the gainers and losers lists,
 * and a fourth supplies a single news headline. Every row is built by `Utils.createMarketItem` and
 * added to a layout container that is cleared first. `onResume` and `refresh` start all the
 * requests, and `lastNewsFetched` limits how often `onResume` asks for news. The loading spinner
 * shown for a news fetch is hidden by the index request's handlers, not by the news handler, and
 * each category header toggles its own sections open or closed.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base activity for the HTTP `client`, the ad fields and `setupNav`, and overrides
 * its `refresh` hook.
 */
public class MarketsActivity extends CNNMoneyActivity {
	private static final String LOG_TAG = "CNNMoney";
	/**
	 * Stays null until the first news fetch in `onResume`. It holds when the last news request was
	 * started and is compared against the current time to space news fetches at least 300000 ms
	 * apart.
	 */
	private Date lastNewsFetched;
	/**
	 * Hidden, with the spinner shown, whenever `onResume` starts a news fetch, and made visible
	 * again by either handler in `fetchMarkets`.
	 */
	private View mainContent;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.markets);

		mainContent = findViewById(R.id.main_content);
		
		// The gainers header toggles the gainers and losers sections together, based only on the
		// gainers container's state, so one tap always leaves both with the same visibility.
		findViewById(R.id.category_gainers).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout gainers = (LinearLayout) findViewById(R.id.gainers_container);
				LinearLayout losers = (LinearLayout) findViewById(R.id.losers_container);
				
				if (gainers.getVisibility() == View.VISIBLE) {
					gainers.setVisibility(View.GONE);
					losers.setVisibility(View.GONE);
				} else {
					gainers.setVisibility(View.VISIBLE);
					losers.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Each remaining header flips its own section between VISIBLE and GONE, so a collapsed
		// section takes up no space in the layout.
		findViewById(R.id.category_world).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout view = (LinearLayout) findViewById(R.id.world_container);
				
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		
		findViewById(R.id.category_currencies).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout view = (LinearLayout) findViewById(R.id.currencies_container);
				
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		
		findViewById(R.id.category_commodities).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout view = (LinearLayout) findViewById(R.id.commodities_container);
				
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		
		findViewById(R.id.category_bonds).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout view = (LinearLayout) findViewById(R.id.bonds_container);
				
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});

		setupNav(Nav.Markets);
		
		// Ad targeting values read by the base activity; this screen sets a rollup but leaves the
		// section null.
		adRollup = "markets_and_stocks";
		adSection = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Quotes and movers are re-requested on every resume, while news is re-requested only when
		// the window has lapsed.
		fetchMarkets();
		fetchGainers();
		fetchLosers();

		// if top stories hasn't been fetched or it's been more than 5 minutes since last update ...
		if (lastNewsFetched == null || (new Date().getTime() - lastNewsFetched.getTime()) > 300000) {
			// For example, resuming 240000 ms after the last fetch skips this block, while
			// resuming at 300001 ms runs it.
			fetchMarketNews();
			// The time is stamped when the request starts, not when it succeeds, so a failed news
			// request is not retried on resume for another five minutes.
			lastNewsFetched = new Date();
			
			// Content hidden here is revealed only when the index request in `fetchMarkets`
			// finishes, whether it succeeds, fails or fails to parse.
			mainContent.setVisibility(View.GONE);
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		TallavexHelper.onPageView("CNN Money Markets Home", null, "Markets", null, null, null);
	}
	
	@Override
	public void refresh() {
		// Unlike `onResume`, this always fetches news, restarts the five-minute window, and leaves
		// the spinner and content visibility as they are.
		lastNewsFetched = new Date();

		fetchMarkets();
		fetchGainers();
		fetchLosers();
		fetchMarketNews();
	}
	
	/**
	 * A single response carries six groups under Api.groups, and all of them are parsed inside one
	 * try block. If one group is missing or malformed, the groups after it are never cleared or
	 * refilled and keep their previous rows.
	 */
	private void fetchMarkets() {
		client.get(this, "http://markets.money.cynovan.com//services/api/mobile/markets.asp?outputFormat=json",
				new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject response) {
				try {
					JSONArray quotes = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Index_US")
							.getJSONArray("quote");
					
					String updated = response.getJSONObject("Api").getJSONObject("keys").getString("generatedTime");
					
					// Session state comes from the first US quote only, and each flag counts only
					// when it is the exact string "true". Any status other than the three checked
					// leaves the label text unchanged.
					JSONObject firstQuote = (JSONObject) quotes.get(0);
					Utils.MarketStatus status = Utils.marketTime(updated, firstQuote.getString("inSession").equals("true"), firstQuote.getString("isHoliday").equals("true"));
					
					if (status == Utils.MarketStatus.Open) {
						((TextView)findViewById(R.id.markets_status)).setText("Markets Open");
					} else if (status == Utils.MarketStatus.Closed) {
						((TextView)findViewById(R.id.markets_status)).setText("Markets Closed");
					} else if (status == Utils.MarketStatus.Futures) {
						((TextView)findViewById(R.id.markets_status)).setText("U.S. Stocks Future");
					}
					
					LinearLayout usContainer = (LinearLayout) findViewById(R.id.usstocks);
					usContainer.removeAllViews();
					// Only the symbols INDU, COMP and SPX become rows, each under a fixed display
					// name, and other symbols are skipped. The boolean passed to
					// `createMarketItem` is tied to the array index, so it is true for every row
					// unless the first quote is one of these three.
					for (int i=0; i<quotes.length(); i++) {
						JSONObject quote = (JSONObject) quotes.get(i);
						String symbol = quote.getString("symbol");
						if ("INDU".equals(symbol)) {
							View view = Utils.createMarketItem("DOW", null, quote.getString("last"), quote.getString("changePct"), i != 0, quote.getString("symbol"), MarketsActivity.this);
							usContainer.addView(view);
						} else if ("COMP".equals(symbol)) {
							View view = Utils.createMarketItem("NASDAQ", null, quote.getString("last"), quote.getString("changePct"), i != 0, quote.getString("symbol"), MarketsActivity.this);
							usContainer.addView(view);
						} else if ("SPX".equals(symbol)) {
							View view = Utils.createMarketItem("S&P 500", null, quote.getString("last"), quote.getString("changePct"), i != 0, quote.getString("symbol"), MarketsActivity.this);
							usContainer.addView(view);
						}
					}
					
					JSONArray world = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Index_Europe")
							.getJSONArray("quote");
					LinearLayout worldContainer = (LinearLayout) findViewById(R.id.world_container);
					worldContainer.removeAllViews();
					// Europe and Asia share one container, cleared once, and the child-count check
					// caps their combined total at 7. For example, 5 European quotes leave room
					// for only 2 Asian ones.
					for (int i=0; i<world.length() && worldContainer.getChildCount() < 7; i++) {
						JSONObject quote = (JSONObject) world.get(i);
						
						View view = Utils.createMarketItem(quote.getString("label"), null, quote.getString("last"), quote.getString("changePct"), i != 0, quote.getString("symbol"), MarketsActivity.this);						
						worldContainer.addView(view);
					}

					world = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Index_Asia")
							.getJSONArray("quote");
					for (int i=0; i<world.length() && worldContainer.getChildCount() < 7; i++) {
						JSONObject quote = (JSONObject) world.get(i);
						
						// Asian rows always pass true, because they follow the European rows in
						// the same container.
						View view = Utils.createMarketItem(quote.getString("label"), null, quote.getString("last"), quote.getString("changePct"), true, quote.getString("symbol"), MarketsActivity.this);						
						worldContainer.addView(view);
					}
					
					
					JSONArray bonds = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Bonds")
							.getJSONArray("quote");
					LinearLayout bondsContainer = (LinearLayout) findViewById(R.id.bonds_container);
					bondsContainer.removeAllViews();
					for (int i=0; i<bonds.length(); i++) {
						JSONObject quote = (JSONObject) bonds.get(i);
						
						// Bond and commodity rows pass null where the index rows pass their
						// symbol.
						View view = Utils.createMarketItem(quote.getString("label"), null, quote.getString("last"), quote.getString("changePct"), i != 0, null, MarketsActivity.this);						
						bondsContainer.addView(view);
					}
					
					
					JSONArray commodities = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Commodities")
							.getJSONArray("quote");
					LinearLayout commodotiesContainer = (LinearLayout) findViewById(R.id.commodities_container);
					commodotiesContainer.removeAllViews();
					for (int i=0; i<commodities.length(); i++) {
						JSONObject quote = (JSONObject) commodities.get(i);
						
						View view = Utils.createMarketItem(quote.getString("label"), null, quote.getString("last"), quote.getString("changePct"), i !=0, null, MarketsActivity.this);						
						commodotiesContainer.addView(view);
					}

					
					JSONArray curriencies = response.getJSONObject("Api")
							.getJSONObject("groups")
							.getJSONObject("Currencies")
							.getJSONArray("quote");
					LinearLayout currenciesContainer = (LinearLayout) findViewById(R.id.currencies_container);
					currenciesContainer.removeAllViews();
					for (int i=0; i<curriencies.length(); i++) {
						JSONObject quote = (JSONObject) curriencies.get(i);
						// The nested inverse object is read before the label test, so every
						// currency quote, USD/YEN included, must carry one. Otherwise the
						// exception ends the currency loop.
						JSONObject inverse = quote.getJSONObject("inverse");
						
						if ("USD/YEN".equals(quote.getString("label"))) {
							inverse = quote;
						}
						
						// The change percentage comes from the inverse object, except for USD/YEN,
						// which uses its own value.
						View view = Utils.createMarketItem(quote.getString("label"), null, quote.getString("last"), inverse.getString("changePct"), i != 0, null, MarketsActivity.this);						
						currenciesContainer.addView(view);
					}
					
				} catch (Exception e) {
					Log.e(LOG_TAG, "error fetching stock indexes", e);
				}
				
				// This runs even after a parse error, so a successful response always clears the
				// spinner, as a failed request does below.
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e(LOG_TAG, "error fetching stock indexes", e);
				// A failed request still reveals the content and hides the spinner, so the screen
				// is never left loading.
				mainContent.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Only the first entry of items is shown. There is no failure override, so a failed request
	 * leaves the top-story section as it was.
	 */
	private void fetchMarketNews() {
		client.get(this, "http://money.cynovan.com/mobile/json/markets.json",
				new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject response) {
				try {
					// Throws if items is empty or missing, which is caught and logged below and
					// leaves the story untouched.
					final JSONObject article = (JSONObject) response.getJSONArray("items").get(0);

					// The story is built inside `runOnUiThread`, and any exception while building
					// it is swallowed without logging.
					MarketsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							try {
								createTopStory(article);
							} catch (Exception e) {}
						}
					});
				} catch (Exception e) {
					Log.e(LOG_TAG, "error fetching market news", e);
				}
			}
		});
	}
	
	/**
	 * Sets the headline, reveals the story section and makes a tap open `ArticleActivity`. The
	 * link is read only when the user taps, so a story without a link still shows its headline and
	 * logs the error on tap.
	 */
	private void createTopStory(final JSONObject story) throws JSONException {
		
		((TextView)findViewById(R.id.topstory_headline)).setText(story.getString("title"));
		
		View container = findViewById(R.id.topstories_container);
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(MarketsActivity.this, ArticleActivity.class);
					intent.putExtra("url", story.getString("link"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(LOG_TAG, "error opening news article", e);
				}
			}
		});
	}
	
	/**
	 * Asks the server for five movers, of which `processMovers` shows at most four. No failure
	 * handler is set, so the gainers list keeps its old rows if the request fails.
	 */
	private void fetchGainers() {
		client.get(this,
				"http://markets.money.cynovan.com/markets/modules/movers.asp?whatsMovingType=pctGainers&numToShow=5&outputFormat=json&rankingUniverse=SP500",
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						processMovers(response, R.id.gainers_container, false);
					}
				});
	}	
	
	
	private void fetchLosers() {
		client.get(this,
				"http://markets.money.cynovan.com/markets/modules/movers.asp?whatsMovingType=pctLosers&numToShow=5&outputFormat=json&rankingUniverse=SP500",
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						// Passing true makes the boolean argument true for every losers row,
						// including the first.
						processMovers(response, R.id.losers_container, true);
					}
				});
	}
	
	
	/**
	 * `allDivs` decides whether the first row also gets a true flag; later rows always do.
	 */
	private void processMovers(JSONObject response, int containerId, boolean allDivs) {
		try {
			JSONArray movers = response.getJSONObject("whatsMoving")
					.getJSONObject("movers")
					.getJSONArray("mover");
	
			final LinearLayout container = (LinearLayout) findViewById(containerId);
			// The container is emptied right away, while the new rows are added later by the
			// runnable posted to the UI thread.
			container.removeAllViews();
	
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Shows at most 4 rows even though 5 are requested. The symbol is used
						// both as the first text and as the last argument, and the company name is
						// the second.
						for (int i=0; i<movers.length() && i < 4; i++) {
							JSONObject mover = (JSONObject) movers.get(i);
							
							View view = Utils.createMarketItem(
									mover.getString("symbol"),
									mover.getString("company_name"),
									mover.getString("last"),
									mover.getString("changePct"),
									i != 0 || allDivs,
									mover.getString("symbol"),
									MarketsActivity.this);
								
							container.addView(view);
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "error adding gainers", e);
					}
				}
			});
		} catch (Exception e) {
			// Reached when the whatsMoving.movers.mover path is missing or the container is
			// absent. The container is not cleared in that case.
			Log.e(LOG_TAG, "error fetching gainers", e);
		}
	}

}
