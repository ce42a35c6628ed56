/*
 * Stock symbol lookup screen. The typed query is sent to the markets lookup service when the
 * keyboard's Done action or the arrow is used. The reply is either opened straight as a stock page
 * or listed as tappable rows. doSearch reads the shared field value, so both triggers set it just
 * before calling.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends CNNMoneyActivity {

	private EditText searchInput;
	private LinearLayout container;
	/**
	 * Query for the current search; doSearch overwrites it with its URL-encoded form.
	 */
	private String value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search);

		container = (LinearLayout) findViewById(R.id.stocks_list);
		
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; returning false for any other action lets the
				// system handle it.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					//hide the keyboard if it's still up
					if (SearchActivity.this.getCurrentFocus() != null) {
						InputMethodManager inputManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					value = searchInput.getText().toString();
					doSearch();
					searchInput.clearFocus(); //hide the cursor
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.search_arrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = searchInput.getText().toString();
				doSearch(); 
				searchInput.clearFocus(); //hide the cursor
			}
		});
		
		setupNav(Nav.Markets);
	}	
	
	private void doSearch() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
		findViewById(R.id.nostocks).setVisibility(View.GONE);

		// Logged before encoding, so analytics receive the raw text.
		TallavexHelper.onEvent("Stock_Click", "Stock_Lookup",value, null, null, null, null);

		// The one-argument encode uses the platform default charset; for example, "apple inc"
		// becomes "apple+inc".
		value = URLEncoder.encode(value);
		client.get(this, "http://markets.money.cynovan.com/services/mobile/lookup.asp?render=json&symb=" + value, new AsyncHttpResponseHandler() { 
			@Override
			public void onSuccess(String response) {
				try {
					container.removeAllViews();
					
					//strip the callback wrapper (the response is not actually json)
					String fixedJSON = response.replace("undefined(", "");
					fixedJSON = fixedJSON.substring(0, fixedJSON.length() - 2);
					
					JSONObject jObject = new JSONObject(fixedJSON);
					// The list is the first element of data. Each entry holds s, shown as the
					// symbol, and n, shown as the company name.
					JSONArray results = (JSONArray)jObject.getJSONArray("data").get(0);
					
					// A single match opens its stock page and closes the search. Zero or several
					// matches build a list, so an empty array shows an empty list rather than the
					// no-results view.
					if(results.length() == 1) {
						JSONObject result = (JSONObject)results.get(0);
						loadStock(result.getString("s"), true);
					}
					else {
						container = (LinearLayout) findViewById(R.id.stocks_list);
						for(int i = 0; i < results.length(); i++) {
							JSONObject result = (JSONObject)results.get(i);

							View topStory = createSearchItem(result.getString("s"), result.getString("n"), i != 0);
							container.addView(topStory);

						}
					}
					container.setVisibility(View.VISIBLE);
					findViewById(R.id.progress).setVisibility(View.GONE);
				} catch(Exception e) {
					try {
						findViewById(R.id.progress).setVisibility(View.GONE);
						findViewById(R.id.nostocks).setVisibility(View.VISIBLE);
					} catch (Exception x) {}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				findViewById(R.id.progress).setVisibility(View.GONE);
				findViewById(R.id.nostocks).setVisibility(View.VISIBLE);
			}
		});
	}

	private View createSearchItem(final String symbol, String companyName, boolean showDivider) {
		// Inflated without a parent; the caller adds it to the list.
		View view = getLayoutInflater().inflate(R.layout.markets_item, null);
		
		//Hide the divider on the first row
		if(!showDivider)
			view.findViewById(R.id.divider).setVisibility(View.GONE);

		//Add the company name if in the data
		if(companyName != null)
			((TextView)view.findViewById(R.id.company)).setText(companyName);
		else
			view.findViewById(R.id.company).setVisibility(View.GONE);
						
		//Hide the arrow on search
		view.findViewById(R.id.arrow).setVisibility(View.GONE);
		
		//Add the symbol
		((TextView)view.findViewById(R.id.symbol)).setText(symbol);
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening from a row keeps the search open, so back returns to the results.
				loadStock(symbol, false);
			}

		});
		return view;
	}
	
	private void loadStock(String symbol, boolean finish) {
		Intent i = new Intent(this, StockActivity.class);
		i.putExtra("symbol", symbol);
		startActivity(i);
		if(finish)
			finish();
	}
}
