/*
 * Holds the fixed endpoint addresses the app fetches from: JSON news feeds for each section, chart
 * image requests, market summaries and movers, and stock lookups. Many of them end in an open
 * query parameter, so callers append a value such as a symbol or a ranking universe directly to
 * the string.
 */
package com.cynovan.cnnmoney.common;

public class FeedURLs {
	// news feeds
	public static final String business_news = "http://money.cynovan.com/mobile/json/news.json";
	public static final String technology_news = "http://money.cynovan.com/mobile/json/technology.json";
	public static final String personalfinance_news = "http://money.cynovan.com/mobile/json/pf.json";
	public static final String smallbusiness_news = "http://money.cynovan.com/mobile/json/smbusiness.json";
	public static final String termsheet_news = "http://money.cynovan.com/mobile/json/termsheet.json";
	public static final String fortune_news = "http://money.cynovan.com/mobile/json/fortune.json";
	public static final String money_news = "http://money.cynovan.com/mobile/json/moneymag.json";
	public static final String economy_news = "http://money.cynovan.com/mobile/json/economy.json";
	public static final String markets_news = "http://money.cynovan.com/mobile/json/markets.json";
	
	/**
	 * These three feeds are for the front page, the video front page and breaking news, rather
	 * than for a single news section.
	 */
	public static final String top_news = "http://money.cynovan.com/mobile/json/homepage.json";
	public static final String video_news = "http://money.cynovan.com/mobile/json/video_homepage.json";
	public static final String breaking_news = "http://money.cynovan.com/mobile/json/bn.json";
	
	// chart thumbnails
	public static final String chart_thumb = "http://markets.money.cynovan.com/services/api/chart/?width=150&height=150&numDays=3&type=mobileThumbnail&symbol=";
	
	// chart details
	public static final String chart_detail_1day = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=1&type=mobileDetail&symbol=";	
	/**
	 * The detail chart variants share a 400 by 220 size and differ only in numDays: 1, 3, 7, 30,
	 * 90, 365 and 1825. A new range therefore needs only a new numDays value.
	 */
	public static final String chart_detail_3days = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=3&type=mobileDetail&symbol=";
	public static final String chart_detail_1week = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=7&type=mobileDetail&symbol=";
	public static final String chart_detail_1month = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=30&type=mobileDetail&symbol=";
	public static final String chart_detail_3months = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=90&type=mobileDetail&symbol=";
	public static final String chart_detail_1year = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=365&type=mobileDetail&symbol=";
	public static final String chart_detail_5years = "http://markets.money.cynovan.com/services/api/chart/?width=400&height=220&numDays=1825&type=mobileDetail&symbol=";
	
	// markets
	public static final String markets = "http://markets.money.cynovan.com//services/api/mobile/markets.asp?outputFormat=json";	
	/**
	 * Gainers and losers differ only in whatsMovingType. Both ask for five entries and expect the
	 * ranking universe to be appended at the end.
	 */
	public static final String markets_gainers = "http://markets.money.cynovan.com/markets/modules/movers.asp?whatsMovingType=pctGainers&numToShow=5&outputFormat=json&rankingUniverse=";	
	public static final String markets_losers = "http://markets.money.cynovan.com/markets/modules/movers.asp?whatsMovingType=pctLosers&numToShow=5&outputFormat=json&rankingUniverse=";	
	
	// stock by symbol
	public static final String stock_lookup = "http://markets.money.cynovan.com//services/api/mobile/?outputFormat=json&symb=";
	/**
	 * Unlike the other market endpoints, this one requests JSON with render=json rather than
	 * outputFormat=json; the symbol goes at the end.
	 */
	public static final String stock_search = "http://markets.money.cynovan.com/services/mobile/lookup.asp?render=json&symb=";
	
	// multiple stocks by symbol
	public static final String multi_stock = "http://markets.money.cynovan.com/services/mobile/quote.asp?symb=";
	
}
