package com.cynovan.cnnmoney.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ads.AdView;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.common.FeedURLs;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Base of the older news screens: the HTTP client, the tab bar with its sections chooser, the
 * refresh control, the top banner ad and the Tallavex session.
 */
public abstract class CNNMoneyActivity extends Activity {

	protected enum Nav { News, Markets, Stocks, Sections }

	/**
	 * The sections chooser: title (also the section's type), feed and ad rollup.
	 */
	private static final String[][] SECTIONS = {
			{ "BUSINESS", FeedURLs.business_news, "business_news" },
			{ "TECHNOLOGY", FeedURLs.technology_news, "technology" },
			{ "PERSONAL FINANCE", FeedURLs.personalfinance_news, "personal_finance" },
			{ "SMALL BUSINESS", FeedURLs.smallbusiness_news, "small_business" },
			{ "ECONOMY", FeedURLs.economy_news, "business_news" },
			{ "TERM SHEET", FeedURLs.termsheet_news, "finance" },
			{ "FORTUNE", FeedURLs.fortune_news, "fortune" },
			{ "MONEY", FeedURLs.money_news, "money" },
			{ "MARKETS", FeedURLs.markets_news, "markets_and_stocks" },
			{ "VIDEO", FeedURLs.video_news, "business_news" } };

	protected AsyncHttpClient client;
	protected String adRollup;
	protected String adSection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new AsyncHttpClient();
		client.setUserAgent(Utils.getUserAgent(this, false));
	}

	@Override
	protected void onStart() {
		super.onStart();
		TallavexHelper.startTallavex(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adRollup and adSection are set at the end of the subclasses' onCreate.
		setupAds();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		TallavexHelper.stopTallavex(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		client.cancelRequests(this, true);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reloads the screen; tied to the refresh control of the tab bar.
	 */
	public void refresh() {
	}

	protected void setupAds() {
		AdView adViewTop = (AdView) findViewById(R.id.ad_top);
		if (adViewTop != null) {
			adViewTop.loadAd(adRollup, adSection, "mobile_app_top", this);
		}
	}

	protected void setupNav(Nav current) {
		setupTab(R.id.nav_news, Nav.News, current, NewsActivity.class);
		setupTab(R.id.nav_markets, Nav.Markets, current, MarketsActivity.class);
		setupTab(R.id.nav_mystocks, Nav.Stocks, current, MyStocksActivity.class);
		findViewById(R.id.nav_sections).setSelected(current == Nav.Sections);
		findViewById(R.id.nav_sections).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseSection();
			}
		});
		findViewById(R.id.nav_refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
	}

	private void setupTab(int id, final Nav tab, Nav current, final Class<?> screen) {
		View view = findViewById(id);
		view.setSelected(tab == current);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!screen.isInstance(CNNMoneyActivity.this)) {
					Intent intent = new Intent(CNNMoneyActivity.this, screen);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
	}

	private void chooseSection() {
		String[] titles = new String[SECTIONS.length];
		for (int i = 0; i < SECTIONS.length; i++) {
			titles[i] = SECTIONS[i][0];
		}
		new AlertDialog.Builder(this).setTitle("Sections")
				.setItems(titles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CNNMoneyActivity.this, SectionActivity.class);
						intent.putExtra("type", SECTIONS[which][0]);
						intent.putExtra("url", SECTIONS[which][1]);
						intent.putExtra("rollup", SECTIONS[which][2]);
						startActivity(intent);
					}
				}).show();
	}
}
