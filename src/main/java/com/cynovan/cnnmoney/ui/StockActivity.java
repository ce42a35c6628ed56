/*
 * Shows the detail screen for one market symbol, taken from the intent's "symbol" extra.
 * fetchStock requests the quote as JSON, and processStockInfo fills the labels, colours the change
 * arrows by sign, sets the watchlist button and lists related news. fetchCharts loads a 7-day
 * chart image and wires the four period tabs that swap it. The add and remove buttons open confirm
 * dialogs that update MyStocks and the button state together. onCreate must set the layout before
 * these methods run, because each looks its views up by id, and refresh simply runs the two
 * fetches again.
 */
package com.cynovan.cnnmoney.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.utils.MyStocks;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockActivity extends CNNMoneyActivity {

	private static final String LOG_TAG = "CNNMoney";
	
	private String symbol;
	private JSONObject data;
	private View mainContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fetchStock and processStockInfo call methods on symbol, so the launching intent is
		// expected to carry this extra.
		symbol = getIntent().getStringExtra("symbol");

		// The layout has to be in place before fetchStock, fetchCharts and the listeners below
		// call findViewById.
		setContentView(R.layout.stock);
		mainContent = findViewById(R.id.main_content);
		fetchStock();
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmAddStock();
			}
		});
		findViewById(R.id.remove).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmRemoveStock();
			}
		});
		fetchCharts();

		setupNav(Nav.Markets);
		adRollup = "quotes_n_portfolio";
		adSection = null;
		// Logs a click event that carries the symbol as its label.
		TallavexHelper.onEvent("Index_Click", "Markets", symbol, null, null, null,
				null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Requests a fresh quote and reloads the 7-day chart; fetchCharts also sets the tab listeners
	 * again, replacing the earlier ones.
	 */
	@Override
	public void refresh() {
		fetchStock();
		fetchCharts();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Each tab shares one pattern: build the chart URL with its own numDays (1, 7, 30 or 365),
	 * load it into the single chart view, show only that tab's arrow, and give its label the
	 * link_inactive colour while the others get link_active. The second loadImage argument is
	 * false for 1 and 7 days and true for 30 and 365.
	 */
	private void fetchCharts() {
		AsyncImageView imageView = (AsyncImageView)findViewById(R.id.chart);
		String url = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=7&type=mobileDetail&symbol=" + symbol;
		imageView.loadImage(url, false);
		
		findViewById(R.id.chart_1day).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AsyncImageView imageView = (AsyncImageView)findViewById(R.id.chart);
				String url = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=1&type=mobileDetail&symbol=" + symbol;
				imageView.loadImage(url, false);
				findViewById(R.id.chart_1day_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.chart_1week_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1month_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1year_arrow).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.chart_1day)).setTextColor(getResources().getColor(R.color.link_inactive));
				((TextView)findViewById(R.id.chart_1week)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1month)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1year)).setTextColor(getResources().getColor(R.color.link_active));
			}
		});
		findViewById(R.id.chart_1week).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AsyncImageView imageView = (AsyncImageView)findViewById(R.id.chart);
				String url = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=7&type=mobileDetail&symbol=" + symbol;
				imageView.loadImage(url, false);
				findViewById(R.id.chart_1day_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1week_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.chart_1month_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1year_arrow).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.chart_1day)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1week)).setTextColor(getResources().getColor(R.color.link_inactive));
				((TextView)findViewById(R.id.chart_1month)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1year)).setTextColor(getResources().getColor(R.color.link_active));
			}
		});
		findViewById(R.id.chart_1month).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AsyncImageView imageView = (AsyncImageView)findViewById(R.id.chart);
				String url = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=30&type=mobileDetail&symbol=" + symbol;
				imageView.loadImage(url, true);
				findViewById(R.id.chart_1day_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1week_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1month_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.chart_1year_arrow).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.chart_1day)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1week)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1month)).setTextColor(getResources().getColor(R.color.link_inactive));
				((TextView)findViewById(R.id.chart_1year)).setTextColor(getResources().getColor(R.color.link_active));
			}
		});
		findViewById(R.id.chart_1year).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AsyncImageView imageView = (AsyncImageView)findViewById(R.id.chart);
				String url = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=365&type=mobileDetail&symbol=" + symbol;
				imageView.loadImage(url, true);
				findViewById(R.id.chart_1day_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1week_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1month_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.chart_1year_arrow).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.chart_1day)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1week)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1month)).setTextColor(getResources().getColor(R.color.link_active));
				((TextView)findViewById(R.id.chart_1year)).setTextColor(getResources().getColor(R.color.link_inactive));
			}
		});
	}

	/**
	 * Spaces in the symbol are encoded by hand, so "BRK A" is sent as "BRK%20A"; no other
	 * character is escaped.
	 */
	private void fetchStock() {
		client.get(this,
				"http://markets.money.cynovan.com//services/api/mobile/?outputFormat=json&symb="
						+ this.symbol.replace(" ", "%20"),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject j) {
						try {
							// The quote fields sit under the "Api" object; a missing key throws
							// here and lands in the catch below.
							data = j.getJSONObject("Api");
							processStockInfo(data);
							// The content view and progress spinner swap after a successful parse,
							// or when the request fails. If parsing throws, the spinner stays up.
							mainContent.setVisibility(View.VISIBLE);
							findViewById(R.id.progress).setVisibility(View.GONE);
						} catch (Exception ex) {
							Log.e(LOG_TAG,
									"error fetching stock " + symbol, ex);
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// Failures are logged, with no retry and no message to the user; the spinner
						// gives way to the content view.
						Log.i(LOG_TAG, "got error ", e);
						mainContent.setVisibility(View.VISIBLE);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
	}

	/**
	 * A missing or non-numeric required key throws a JSONException that the outer catch logs,
	 * leaving the views after that point as they were. Percent is shown as an absolute value
	 * because the arrow and colour carry the sign: a pctChange of -1.25 shows "1.25%" with a red
	 * arrow.
	 */
	private void processStockInfo(JSONObject result) {
		try {
			((TextView) this.findViewById(R.id.company)).setText(result
					.getString("companyName")
					+ " ("
					+ symbol.toUpperCase()
					+ ")");
			((TextView) this.findViewById(R.id.value)).setText(result
					.getString("value"));
			((TextView) this.findViewById(R.id.percent))
					.setText(Math.abs(result.getDouble("pctChange")) + "%");
			// If "change" is not numeric, its raw string is shown here instead; the sign check
			// further down parses it again, and a throw there ends the method through the outer
			// catch.
			try {
				((TextView) this.findViewById(R.id.change)).setText(String
						.valueOf(Math.abs(result.getDouble("change"))));
			} catch (Exception ex) {
				((TextView) this.findViewById(R.id.change)).setText(String
						.valueOf(result.getString("change")));
			}
			((TextView) this.findViewById(R.id.high)).setText(result
					.getString("high"));
			((TextView) this.findViewById(R.id.low)).setText(result
					.getString("low"));
			// A volume of exactly the string "0" is shown as "N/A"; any other value is shown as
			// sent.
			if ("0".equals(result.getString("volume"))) {
				((TextView) this.findViewById(R.id.volume)).setText("N/A");
			} else {
				((TextView) this.findViewById(R.id.volume)).setText(result
						.getString("volume"));
			}
			((TextView) this.findViewById(R.id.time)).setText(Utils.doUTCTime(result
					.getString("lastTradeTimeUTC")));

			// The stored watchlist decides which one of the add and remove buttons is visible and
			// which label sits beside it.
			if (MyStocks.existStock(this, symbol)) {
				findViewById(R.id.add).setVisibility(View.GONE);
				findViewById(R.id.remove).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(R.id.mystocks_action)).setText("Remove from My Watchlist");
			} else {
				findViewById(R.id.add).setVisibility(View.VISIBLE);
				findViewById(R.id.remove).setVisibility(View.GONE);
				((TextView) this.findViewById(R.id.mystocks_action)).setText("Add to My Watchlist");
			}

			// Only a negative value is red; zero and positive values are green.
			if (result.getDouble("change") < 0) {
				((ImageView) this.findViewById(R.id.change_arrow))
						.setImageResource(R.drawable.arrow_red);
				((TextView) this.findViewById(R.id.change))
						.setTextColor(getResources().getColor(R.color.red));
			} else {
				((ImageView) this.findViewById(R.id.change_arrow))
						.setImageResource(R.drawable.arrow_green);
				((TextView) this.findViewById(R.id.change))
						.setTextColor(getResources().getColor(R.color.green));
			}
			if (result.getDouble("pctChange") < 0) {
				((ImageView) this.findViewById(R.id.percent_arrow))
						.setImageResource(R.drawable.arrow_red);
				((TextView) this.findViewById(R.id.percent))
						.setTextColor(getResources().getColor(R.color.red));
			} else {
				((ImageView) this.findViewById(R.id.percent_arrow))
						.setImageResource(R.drawable.arrow_green);
				((TextView) this.findViewById(R.id.percent))
						.setTextColor(getResources().getColor(R.color.green));
			}

			// Only stories whose contentType is "News" are kept. If "stories" is missing or an
			// item cannot be read, the catch hides the section. Items collected before a failure
			// stay in the list, though, and the size check below shows them again.
			List<JSONObject> relatedArticles = new ArrayList<JSONObject>();
			try {
				JSONArray related = result.getJSONArray("stories");
				for (int i = 0; i < related.length(); i++) {
					JSONObject item = (JSONObject) related.get(i);
					if ("News".equals(item.getString("contentType"))) {
						relatedArticles.add(item);
					}
				}
			} catch (Exception ex1) {
				findViewById(R.id.category_related).setVisibility(View.GONE);
				findViewById(R.id.related_container).setVisibility(View.GONE);
			}
			if (relatedArticles != null && relatedArticles.size() > 0) {
				LinearLayout relatedContainer = (LinearLayout) findViewById(R.id.related_container);
				// Cleared first so that a refresh replaces the old article rows instead of adding
				// to them.
				relatedContainer.removeAllViews();
				for (int i = 0; i < relatedArticles.size(); i++) {
					JSONObject article = relatedArticles.get(i);
					String url = article.getString("url");
					// map the article page URL to its mobile JSON feed
					String jsonUrl = url.replace("http://money.cynovan.com",
							"http://money.cynovan.com/mobile/json").replace(
							"/index.htm", ".json");
					// The last argument is true for every article except the final one; with three
					// articles it is true, true, false.
					Utils.createRelatedArticle(article.getString("name"),
							jsonUrl, relatedContainer, this,
							(i != (relatedArticles.size() - 1)));
				}
				findViewById(R.id.category_related).setVisibility(View.VISIBLE);
				findViewById(R.id.related_container).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.category_related).setVisibility(View.GONE);
				findViewById(R.id.related_container).setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Log.e(LOG_TAG, "error fetching stock " + symbol, ex);
		}
	}

	/**
	 * Cancel does nothing. Ok swaps the buttons and label at once, then stores the symbol with
	 * MyStocks and logs an "Add Stock" event.
	 */
	private void confirmAddStock() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("My Watchlist");
		alert.setMessage("Add " + symbol + " to your watchlist?");
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				findViewById(R.id.add).setVisibility(View.GONE);
				findViewById(R.id.remove).setVisibility(View.VISIBLE);
				((TextView) StockActivity.this
						.findViewById(R.id.mystocks_action))
						.setText("Remove from My Watchlist");
				MyStocks.addStock(StockActivity.this, symbol);
				TallavexHelper.onEvent("Stock_Mod", "Add Stock", symbol, "Markets",
						null, null, null);
			}
		});
		alert.show();
	}

	/**
	 * Mirror of confirmAddStock. Ok restores the add button and label, removes the symbol through
	 * MyStocks and logs a "Remove Stock" event.
	 */
	private void confirmRemoveStock() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("My Watchlist");
		alert.setMessage("Remove " + symbol + " from your watchlist?");
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				findViewById(R.id.add).setVisibility(View.VISIBLE);
				findViewById(R.id.remove).setVisibility(View.GONE);
				((TextView) StockActivity.this
						.findViewById(R.id.mystocks_action))
						.setText("Add to My Watchlist");
				MyStocks.removeStock(StockActivity.this, symbol);
				TallavexHelper.onEvent("Stock_Mod", "Remove Stock", symbol,
						"Markets", null, null, null);
			}
		});
		alert.show();
	}
}
