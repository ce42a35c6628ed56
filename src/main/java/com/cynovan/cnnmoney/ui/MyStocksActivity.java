/*
 * Displays the user's saved stocks. It reads the symbols from `MyStocks`, sorts them, and fetches
 * every quote in one request whose XML reply is converted to JSON. The first three rows go in one
 * list container and the rest in a second, and a long press on a row offers removal, after which
 * the list is reloaded. The class also hosts the top ad: after `setExpandedUrl` sets
 * `showSpecialAd`, an ad click slides a full ad panel over the list instead of opening
 * `WebKitActivity`. `showingAds` records whether that panel is showing, which stops reloads on
 * resume and lets the back key close the panel.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ads.AdView;
import com.cynovan.cnnmoney.ads.AdViewClickListener;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.cynovan.cnnmoney.utils.MyStocks;
import com.cynovan.cnnmoney.utils.Utils;
import com.cynovan.json.JSONArray;
import com.cynovan.json.JSONObject;
import com.cynovan.json.XML;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyStocksActivity extends CNNMoneyActivity implements AdViewClickListener {
	private static final String LOG_TAG = "CNNMoney";
	/**
	 * Replaced by `MyStocks.getStocks` at the start of every fetch, then sorted in place.
	 */
	private List<String> stocks = new ArrayList<String>();
	/**
	 * Holds the symbol of the row whose context menu is open. It is read from the view tag when
	 * the menu opens and cleared after a removal.
	 */
	private String removingStock = null;
	
	/**
	 * Set by `setExpandedUrl` and never cleared in this class. Once it is true, `setupAds` loads
	 * no top ad and `adClicked` slides in the panel.
	 */
	private boolean showSpecialAd = false;
	/**
	 * True from `showSpecialAd` until `closeSpecialAd`. It is set at the start of the slide, not
	 * when the slide ends.
	 */
	private boolean showingAds = false;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystocks);	        

		findViewById(R.id.add_stock).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent(MyStocksActivity.this, SearchActivity.class);
				MyStocksActivity.this.startActivity(intent);
			}
		});

		setupNav(Nav.Stocks);

		adRollup = "quotes_n_portfolio";
		adSection = "my_stocks";
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-attaches the panel's click listeners on every resume once the special ad is enabled.
		if (showSpecialAd) {
			setupSpecialAd();
		}

		// The stock list is not reloaded while the ad panel covers it. Closing the panel with back
		// reloads it instead.
		if (!showingAds) {
			fetchMyStocks();
		}
		
		TallavexHelper.onPageView("CNN Money My Stocks", null, "My Stocks", null, null, null);
	}
	
	@Override
	public void refresh() {
		fetchMyStocks();	
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the panel only when both flags are set and otherwise behaves normally. The
		// panel's own close button calls `closeSpecialAd` without reloading the list.
		if (showingAds && showSpecialAd) {
			closeSpecialAd();
			
			fetchMyStocks();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void setupAds() {
		if (!showSpecialAd) {
			AdView adViewTop = (AdView) findViewById(R.id.ad_top);
			adViewTop.loadAd(adRollup, adSection, "mobile_app_top", this, this);
		}
	}
	
	/**
	 * Called through `AdViewClickListener`. The top ad's click URL is read at click time and
	 * passed as the "url" extra.
	 */
	public void adClicked() {
		if (showSpecialAd) {
			showSpecialAd();
		} else {
			AdView adViewTop = (AdView) findViewById(R.id.ad_top);
			Intent intent = new Intent(this, WebKitActivity.class);
			intent.putExtra("url", adViewTop.getClickUrl());
			startActivity(intent);
		}
	}
	
	/**
	 * Loads the expanded image into the panel and enables the special ad right away, wiring its
	 * close and photo listeners.
	 */
	public void setExpandedUrl(String url) {
		((AsyncImageView)findViewById(R.id.special_ad_photo)).loadImage(url);
		
		showSpecialAd = true;
		setupSpecialAd();
	}
	
	private void setupSpecialAd() {
		findViewById(R.id.special_ad_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSpecialAd();
			}
		});

		final AdView adViewTop = (AdView) findViewById(R.id.ad_top);
		// The photo opens the top ad's click URL, read when the photo is tapped.
		findViewById(R.id.special_ad_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyStocksActivity.this, WebKitActivity.class);
				intent.putExtra("url", adViewTop.getClickUrl());
				MyStocksActivity.this.startActivity(intent);
			}
		});
	}

	private void showSpecialAd() {
		// The panel slides in from the right while the list slides out to the left. `setFillAfter`
		// keeps both views at their end positions after the animations finish.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_center);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// The panel becomes VISIBLE only once its slide-in ends.
				findViewById(R.id.ad_slide).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.ad_slide).startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.slide_center_to_left);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Hide the stock list once it has slid out so the ad underneath receives clicks.
				findViewById(R.id.scrollview).setVisibility(View.INVISIBLE);
				findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
			}
		});	        	    
		findViewById(R.id.main_content).startAnimation(animation);
		
		showingAds = true;
	}

	private void closeSpecialAd() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_center_to_right);
		animation.setFillAfter(true);
		// Closing reverses the slides: the panel is set GONE and animated out to the right, while
		// the list is made visible and slides back in from the left.
		findViewById(R.id.ad_slide).setVisibility(View.GONE);
		findViewById(R.id.ad_slide).startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_center);
		animation.setFillAfter(true);
		findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		findViewById(R.id.main_content).setVisibility(View.VISIBLE);
		findViewById(R.id.main_content).startAnimation(animation);

		showingAds = false;
	}
	
	/**
	 * With no saved stocks, no request is made: the empty notice is shown and both lists are
	 * cleared. Otherwise the sorted symbols are comma-joined into one query, so a saved list of
	 * MSFT and AAPL becomes "AAPL,MSFT".
	 */
	private void fetchMyStocks() {
		stocks = MyStocks.getStocks(this);
		
		if (stocks.isEmpty()) {
			findViewById(R.id.progress).setVisibility(View.GONE);
			findViewById(R.id.nostocks).setVisibility(View.VISIBLE);
			findViewById(R.id.main_content).setVisibility(View.VISIBLE);
			
			LinearLayout container = (LinearLayout) findViewById(R.id.stocks_list1);
			container.removeAllViews();
			container = (LinearLayout) findViewById(R.id.stocks_list2);
			container.removeAllViews();
		} else {
			findViewById(R.id.nostocks).setVisibility(View.GONE);

			Collections.sort(stocks);
			String lookupString = StringUtils.join(stocks, ",");

			client.get(this,
					"http://markets.money.cynovan.com/services/mobile/quote.asp?symb=" + lookupString,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String responseString) {
							try {
								LinearLayout container1 = (LinearLayout) findViewById(R.id.stocks_list1);
								container1.removeAllViews();
								LinearLayout container2 = (LinearLayout) findViewById(R.id.stocks_list2);
								container2.removeAllViews();
								// The XML reply is converted to JSON, and the result is serialized
								// and parsed again into a `JSONObject`.
								JSONObject response = new JSONObject(XML.toJSONObject(responseString).toString());
								
								JSONArray markets;
								try {
									markets = response.getJSONObject("markets").getJSONObject("marketType").getJSONArray("market");
								} catch (Exception errSingleMarket) {
									// a single result comes back as an object instead of an array
									JSONObject singleMarket = response.getJSONObject("markets").getJSONObject("marketType").getJSONObject("market");
									List<JSONObject> list = new ArrayList<JSONObject>();
									list.add(singleMarket);
									
									// Wraps the single market object in a one-element array so the
									// loop below treats it the same way as a longer list.
									markets = new JSONArray(list);
								}
								
								for (int i=0; i<markets.length(); i++) {
									JSONObject stock = (JSONObject) markets.get(i);
									
									String symbol = stock.getString("symbol");
									
									String longname = "";
									
									// Price, change and long name stay empty strings if their
									// labels are missing from the reply.
									String percentageChest = "";
									String startingValueChest = "";
									
									JSONArray values = stock.getJSONArray("value");
									for (int j=0; j<values.length(); j++) {
										JSONObject value = (JSONObject) (values.get(j));
										
										String label = value.getString("label");
										// TRDPRC_1 supplies the price and PERCENT_CHANGE the
										// change. Each is read as a double first, and if that
										// fails the raw text has its commas removed, so "1,234.50"
										// becomes "1234.50".
										if ("TRDPRC_1".equals(label)) {
											try {
												startingValueChest = String.valueOf(value.getDouble("content"));
											} catch (Exception errStartingValue) {
												startingValueChest = value.getString("content").replace(",", "");
											}
										} else if ("PERCENT_CHANGE".equals(label)) {
											try {
												percentageChest = String.valueOf(value.getDouble("content"));
											} catch (Exception errPctChange) {
												percentageChest = value.getString("content").replace(",", "");
											}
										}
									}
									
									JSONArray names = stock.getJSONArray("name");
									for (int j=0; j<names.length(); j++) {
										JSONObject value = (JSONObject) (names.get(j));
										
										String type = value.getString("type");										
										// The long name comes from the name entry with type
										// "long", and the last such entry wins.
										if ("long".equals(type)) {
											longname = value.getString("content");
										}
									}

									
									// The boolean is false only for indices 0 and 3, the first row
									// in each container. With five stocks, for example, indices
									// 0–2 go to the first list and indices 3–4 to the second.
									View view = Utils.createMarketItem(symbol, longname, startingValueChest, percentageChest, i != 0 && i != 3, symbol, MyStocksActivity.this);
									// The symbol tag is read back in `onCreateContextMenu` to
									// identify which stock to remove.
									view.setTag(symbol);
									
									if (i <= 2) {
										container1.addView(view);
									} else {
										container2.addView(view);
									}
									
									registerForContextMenu(view);
								}
								
								// The spinner is hidden here, or in the catch below when the parse fails.
								findViewById(R.id.main_content).setVisibility(View.VISIBLE);
								findViewById(R.id.progress).setVisibility(View.GONE);
							} catch (Exception e) {
								Log.e(LOG_TAG, "error fetching my stocks", e);
								// A parse failure still reveals the content and hides the spinner,
								// leaving both lists empty because they were cleared above.
								findViewById(R.id.main_content).setVisibility(View.VISIBLE);
								findViewById(R.id.progress).setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Log.e(LOG_TAG, "error fetching my stocks", e);
							findViewById(R.id.main_content).setVisibility(View.VISIBLE);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}
					});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Records the symbol of the pressed row so that `onContextItemSelected` knows which stock
		// to remove.
		removingStock = (String) v.getTag();
		menu.setHeaderTitle(removingStock);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mystocks, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.remove:
			// The stock is removed and a new fetch is started. The analytics event is logged with
			// the symbol before the field is cleared.
			MyStocks.removeStock(this, removingStock);
			fetchMyStocks();
			
			TallavexHelper.onEvent("Stock_Mod", "Remove Stock", removingStock, "My Stocks", null, null, null);
			removingStock = null;
			break;
		default:
			// Any other menu item is passed to the base class, whose result is returned.
			result = super.onContextItemSelected(item);
		}

		return result;
	}
}
