/*
 * Describes the SQLite table that holds one row of quote and company data per stock ticker, with a
 * time stamp and a flag for whether the stock is in the user's list. The CREATE statement is built
 * once from the private column-name constants. onCreate runs it, and onUpgrade drops the table and
 * builds it again. Other code builds its queries from the static getters and the two projection
 * arrays, so the same name strings are used everywhere. Every value except _id, time_stamp and
 * my_list is stored as text.
 */
package com.cynovan.cnnmoney.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * This table holds the current and previously viewed stock quotes & their associated properties
 */
/**
 * description of stock_table
 * 
 * _id integer auto increment + primary key;
 * time_stamp integer; 
 * ticker text not null unique, exchange text, companyName text, lastTradeTime text, value text, 
 * change text, high text, low text, volume text, inSession text, detailChart text, 
 * thumbnailChart text, my_list integer - one if in my list
 *
 */
public class MarketsStockTable {
	
	public static final String PREFS_NAME = "CNNMoney";
	
	// Database table
	private static final String TABLE_MARKETS_STOCK = "markets_stock";
	/**
	 * The key column is named _id because Android's cursor adapters look up a column of that name.
	 */
	private static final String COLUMN_ID = "_id";
	/**
	 * Declared integer not null, so every insert must supply a value or SQLite rejects the row.
	 */
	private static final String COLUMN_TIME_STAMP = "time_stamp";

	private static final String COLUMN_GEN_TIME = "generatedTime";

	private static final String COLUMN_GEN_TIME_UTC = "generatedTimeUTC";

	private static final String COLUMN_DATA_TYPE = "data_type";

	/**
	 * Unique with COLLATE NOCASE, so "aapl" and "AAPL" count as the same ticker. An insert of a
	 * ticker that is already stored breaks the constraint, and SQLiteDatabase.insert then returns
	 * -1 instead of adding a row; to refresh a quote, use update or replace.
	 */
	private static final String COLUMN_TICKER = "ticker";
	private static final String COLUMN_EXCHANGE = "exchange";
	private static final String COLUMN_COMPANY_NAME = "companyName";
	private static final String COLUMN_WSOD_ISSUE = "wsodIssue";
	private static final String COLUMN_LAST_TRADE_TIME = "lastTradeTime";
	private static final String COLUMN_LAST_TRADE_TIME_UTC = "lastTradeTimeUTC";
	/**
	 * Prices, changes and volumes are stored as text, so ORDER BY on them compares strings: "10.5"
	 * sorts before "9.2". Cast the column in SQL if you need a numeric order.
	 */
	private static final String COLUMN_VALUE = "value";
	private static final String COLUMN_CHANGE = "change";
	private static final String COLUMN_CHANGE_PCT = "changePct";
	private static final String COLUMN_HIGH = "high";
	private static final String COLUMN_LOW = "low";
	private static final String COLUMN_VOLUME = "volume";

	private static final String COLUMN_VOLUME90D = "volume90D";
	private static final String COLUMN_YTD_CHANGE_PCT = "ytdChangePct";
	private static final String COLUMN_YEAR_AGO_PRICE = "yearAgoPrice";
	
	private static final String COLUMN_IN_SESSION = "inSession";
	private static final String COLUMN_DETAIL_CHART = "detailChart";
	private static final String COLUMN_THUMBNAIL_CHART = "thumbnailChart";
	/**
	 * Holds IN_MY_LIST (1) or NOT_IN_MY_LIST (0). The column has no default, so a row inserted
	 * without it holds NULL.
	 */
	private static final String COLUMN_IN_MY_LIST = "my_list";
	
	/**
	 * Exposed through getInMyList and getNotInMyList, so callers write these same two values into
	 * my_list.
	 */
	private static final int IN_MY_LIST = 1;
	private static final int NOT_IN_MY_LIST = 0;
	private static final String COLUMN_EXT_LABEL = "ext_label"; 
	private static final String COLUMN_EXT_LAST_TRADE_TIME = "ext_lastTradeTime";
	private static final String COLUMN_EXT_LAST_TRADE_TIME_UTC = "ext_lastTradeTimeUTC";
	private static final String COLUMN_EXT_VALUE = "ext_value";
	private static final String COLUMN_EXT_CHANGE = "ext_change";
	/**
	 * The name stored in the database is "ext_chagePct", spelled exactly so; read it through
	 * getColumnExtChangePct rather than typing the string again.
	 */
	private static final String COLUMN_EXT_CHANGE_PCT = "ext_chagePct";
	private static final String COLUMN_EXT_IN_SESSION = "ext_inSession";
	private static final String COLUMN_TODAYTR_PREV_CLOSE = "todayTr_prevClose";
	private static final String COLUMN_TODAYTR_TODAY_OPEN = "todayTr_todayOpen";
	private static final String COLUMN_TODAYTR_DAYS_RANGE = "todayTr_daysRange";
	private static final String COLUMN_TODAYTR_VOLUME = "todayTr_volume";
	private static final String COLUMN_TODAYTR_AVR_VOLUME = "todayTr_avrVolume";
	private static final String COLUMN_TODAYTR_MARKET_CAP = "todayTr_marketCap";
	private static final String COLUMN_TODAYTR_DIVIDENT_YIELD = "todayTr_dividentYield";
	private static final String COLUMN_GW_EARNING_GROWTH_PREVIOUS_YR = "gw_earningsGrowthPreviousYear";
	private static final String COLUMN_GW_EARNING_GROWTH_NEXT_YR = "gw_earningsGrowthNextYear";
	private static final String COLUMN_GW_EARNING_GROWTH_NEXT_5_YR = "gw_earningsGrowthNext5Year";
	private static final String COLUMN_GW_REVENUE_GROWTH_PREVIOUS_YR = "gw_revenueGrowthPreviousYr";
	private static final String COLUMN_GW_PE_RATIO = "gw_peRatio";
	private static final String COLUMN_GW_PRICE_SALES = "gw_priceSales";
	private static final String COLUMN_GW_PRICE_BOOK = "gw_priceBook";
	private static final String COLUMN_FNTLS_REPORTING_DATE = "fntls_reportingDate";
	private static final String COLUMN_FNTLS_EPS_FORECAST_QUARTER = "fntls_epsForecastQuarter";
	private static final String COLUMN_FNTLS_ANNUAL_REVENUE_PREV_YR = "fntls_anualRevenuePrevYr";
	private static final String COLUMN_FNTLS_ANNUAL_PROFIT_PREV_YR = "fntls_anualProfitPrevYr";
	private static final String COLUMN_FNTLS_NET_PROFIT_MARGIN = "fntls_netProfitMargin";
	private static final String COLUMN_PROFILE_SECTOR = "profile_sector";
	private static final String COLUMN_PROFILE_INDUSTRY = "profile_industry";
	private static final String COLUMN_PROFILE_CORP_HEADQTRS = "profile_corporateHeadQuaters";
	private static final String COLUMN_FORECAST = "forecast";
	/**
	 * The column names here ("yearHigh", "yearLow", "prevclose" and so on) differ from the
	 * constant names, so queries must use the getters and not names derived from the constants.
	 */
	private static final String COLUMN_52WEEKHIGH = "yearHigh";
	private static final String COLUMN_52WEEKLOW = "yearLow";
	private static final String COLUMN_PERATIO = "peRatio";
	private static final String COLUMN_MARKETCAP = "marketCap";
	private static final String COLUMN_OPEN = "open";
	private static final String COLUMN_PREVCLOSE = "prevclose";
	private static final String COLUMN_DIVYIELD = "divYield";
	
	
	/**
	 * Written without IF NOT EXISTS, so running it again on a database that already has the table
	 * throws an SQLException. Only ticker and time_stamp are not null; every other column accepts
	 * NULL. The column order here is the order that projection follows.
	 */
	private static final String DB_CREATE = "create table "
		+ TABLE_MARKETS_STOCK + "(" 
		+ COLUMN_ID + " integer primary key autoincrement,"
		+ COLUMN_TIME_STAMP + " integer not null,"
		+ COLUMN_GEN_TIME + " text,"
		+ COLUMN_GEN_TIME_UTC + " text,"
		+ COLUMN_DATA_TYPE + " text,"
		+ COLUMN_TICKER + " text not null unique COLLATE NOCASE,"

		+ COLUMN_EXCHANGE + " text,"
		+ COLUMN_COMPANY_NAME + " text,"
		+ COLUMN_WSOD_ISSUE +" text,"
		+ COLUMN_LAST_TRADE_TIME + " text,"
		+ COLUMN_LAST_TRADE_TIME_UTC +" text,"
		+ COLUMN_VALUE + " text,"
		+ COLUMN_CHANGE +" text,"
		+ COLUMN_CHANGE_PCT +" text,"
		+ COLUMN_HIGH +" text,"
		+ COLUMN_LOW +" text,"
		+ COLUMN_VOLUME + " text,"
		+ COLUMN_VOLUME90D + " text,"
		+ COLUMN_YTD_CHANGE_PCT + " text,"
		+ COLUMN_YEAR_AGO_PRICE +" text,"
		+ COLUMN_IN_SESSION + " text,"
		
		+ COLUMN_DETAIL_CHART + " text,"
		+ COLUMN_THUMBNAIL_CHART + " text,"
		+ COLUMN_IN_MY_LIST + " integer, "
		+ COLUMN_EXT_LABEL+ " text, "
		+ COLUMN_EXT_LAST_TRADE_TIME+ " text, "
		+ COLUMN_EXT_LAST_TRADE_TIME_UTC+ " text, "
		+ COLUMN_EXT_VALUE+ " text, "
		+ COLUMN_EXT_CHANGE+ " text, "
		+ COLUMN_EXT_CHANGE_PCT+ " text, "
		+ COLUMN_EXT_IN_SESSION+ " text, "
		+ COLUMN_TODAYTR_PREV_CLOSE+ " text, "
		+ COLUMN_TODAYTR_TODAY_OPEN+ " text, "
		+ COLUMN_TODAYTR_DAYS_RANGE+ " text, "
		+ COLUMN_TODAYTR_VOLUME+ " text, "
		+ COLUMN_TODAYTR_AVR_VOLUME+ " text, "
		+ COLUMN_TODAYTR_MARKET_CAP+ " text, "
		+ COLUMN_TODAYTR_DIVIDENT_YIELD+ " text, "
		
		+ COLUMN_GW_EARNING_GROWTH_PREVIOUS_YR+ " text, "
		+ COLUMN_GW_EARNING_GROWTH_NEXT_YR+ " text, "
		+ COLUMN_GW_EARNING_GROWTH_NEXT_5_YR+ " text, "
		+ COLUMN_GW_REVENUE_GROWTH_PREVIOUS_YR+ " text, "
		+ COLUMN_GW_PE_RATIO+ " text, "
		+ COLUMN_GW_PRICE_SALES+ " text, "
		+ COLUMN_GW_PRICE_BOOK+ " text, "
		
		+ COLUMN_FNTLS_REPORTING_DATE+ " text, "
		+ COLUMN_FNTLS_EPS_FORECAST_QUARTER+ " text, "
		+ COLUMN_FNTLS_ANNUAL_REVENUE_PREV_YR+ " text, "
		+ COLUMN_FNTLS_ANNUAL_PROFIT_PREV_YR+ " text, "
		+ COLUMN_FNTLS_NET_PROFIT_MARGIN+ " text, "
		
		+ COLUMN_PROFILE_SECTOR+ " text, "
		+ COLUMN_PROFILE_INDUSTRY+ " text, "
		+ COLUMN_PROFILE_CORP_HEADQTRS+ " text, "
		+ COLUMN_FORECAST+ " text, "
		+ COLUMN_52WEEKHIGH+ " text, "
		+ COLUMN_DIVYIELD+ " text, "
		+ COLUMN_52WEEKLOW+ " text, "
		+ COLUMN_PERATIO+ " text, "
		+ COLUMN_MARKETCAP+ " text, "
		+ COLUMN_OPEN+ " text, "
		+ COLUMN_PREVCLOSE+ " text "
		+ ");";
		
		
	private static final String TAG = MarketsStockTable.class.getSimpleName();
	
	/**
	 * Run this only when the database is first created; a second run fails because the table
	 * already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}
	
	/**
	 * Both version numbers are ignored. Every upgrade drops the whole table, so all cached quotes
	 * and every my_list flag are lost, and the table is then rebuilt empty by onCreate.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKETS_STOCK);
		onCreate(db);
	}

	/**
	 * Returns the table name to use in query, insert, update and delete calls.
	 */
	public static final String getTable() {
		return TABLE_MARKETS_STOCK;
	}

	public static final String getColumnId() {
		return COLUMN_ID;
	}

	public static final String getColumnTimeStamp() {
		return COLUMN_TIME_STAMP;
	}

	public static final String getColumnGenTime() {
		return COLUMN_GEN_TIME;
	}

	public static final String getColumnGenTimeUtc() {
		return COLUMN_GEN_TIME_UTC;
	}

	public static final String getColumnDataType() {
		return COLUMN_DATA_TYPE;
	}

	public static final String getColumnTicker() {
		return COLUMN_TICKER;
	}

	public static final String getColumnExchange() {
		return COLUMN_EXCHANGE;
	}

	public static final String getColumnCompanyName() {
		return COLUMN_COMPANY_NAME;
	}

	public static final String getColumnWsodIssue() {
		return COLUMN_WSOD_ISSUE;
	}

	public static final String getColumnLastTradeTime() {
		return COLUMN_LAST_TRADE_TIME;
	}

	public static final String getColumnLastTradeTimeUtc() {
		return COLUMN_LAST_TRADE_TIME_UTC;
	}

	public static final String getColumnValue() {
		return COLUMN_VALUE;
	}

	public static final String getColumnChange() {
		return COLUMN_CHANGE;
	}

	public static final String getColumnChangePct() {
		return COLUMN_CHANGE_PCT;
	}

	public static final String getColumnHigh() {
		return COLUMN_HIGH;
	}

	public static final String getColumnLow() {
		return COLUMN_LOW;
	}

	public static final String getColumnVolume() {
		return COLUMN_VOLUME;
	}

	public static final String getColumnVolume90d() {
		return COLUMN_VOLUME90D;
	}

	public static final String getColumnYtdChangePct() {
		return COLUMN_YTD_CHANGE_PCT;
	}

	public static final String getColumnYearAgoPrice() {
		return COLUMN_YEAR_AGO_PRICE;
	}

	public static final String getColumnInSession() {
		return COLUMN_IN_SESSION;
	}

	public static final String getColumnDetailChart() {
		return COLUMN_DETAIL_CHART;
	}

	public static final String getColumnThumbnailChart() {
		return COLUMN_THUMBNAIL_CHART;
	}

	public static final String getColumnInMyList() {
		return COLUMN_IN_MY_LIST;
	}

	/**
	 * Lists every column in the same order as DB_CREATE, so a cursor opened with this projection
	 * has column i at position i; for example, index 5 is ticker. Keep the two lists in step when
	 * you add a column.
	 */
	private static final String[] projection = {
		COLUMN_ID,
		COLUMN_TIME_STAMP,
		COLUMN_GEN_TIME,
		COLUMN_GEN_TIME_UTC,
		COLUMN_DATA_TYPE,
		COLUMN_TICKER,
		COLUMN_EXCHANGE,
		COLUMN_COMPANY_NAME,
		COLUMN_WSOD_ISSUE,
		COLUMN_LAST_TRADE_TIME,
		COLUMN_LAST_TRADE_TIME_UTC,
		COLUMN_VALUE,
		COLUMN_CHANGE,
		COLUMN_CHANGE_PCT,
		COLUMN_HIGH,
		COLUMN_LOW,
		COLUMN_VOLUME,
		COLUMN_VOLUME90D,
		COLUMN_YTD_CHANGE_PCT,
		COLUMN_YEAR_AGO_PRICE,
		COLUMN_IN_SESSION,
		COLUMN_DETAIL_CHART,
		COLUMN_THUMBNAIL_CHART,
		COLUMN_IN_MY_LIST,
		COLUMN_EXT_LABEL,
		COLUMN_EXT_LAST_TRADE_TIME,
		COLUMN_EXT_LAST_TRADE_TIME_UTC,
		COLUMN_EXT_VALUE,
		COLUMN_EXT_CHANGE,
		COLUMN_EXT_CHANGE_PCT,
		COLUMN_EXT_IN_SESSION,
		COLUMN_TODAYTR_PREV_CLOSE,
		COLUMN_TODAYTR_TODAY_OPEN,
		COLUMN_TODAYTR_DAYS_RANGE,
		COLUMN_TODAYTR_VOLUME,
		COLUMN_TODAYTR_AVR_VOLUME,
		COLUMN_TODAYTR_MARKET_CAP,
		COLUMN_TODAYTR_DIVIDENT_YIELD,
		COLUMN_GW_EARNING_GROWTH_PREVIOUS_YR,
		COLUMN_GW_EARNING_GROWTH_NEXT_YR,
		COLUMN_GW_EARNING_GROWTH_NEXT_5_YR,
		COLUMN_GW_REVENUE_GROWTH_PREVIOUS_YR,
		COLUMN_GW_PE_RATIO,
		COLUMN_GW_PRICE_SALES,
		COLUMN_GW_PRICE_BOOK,
		COLUMN_FNTLS_REPORTING_DATE,
		COLUMN_FNTLS_EPS_FORECAST_QUARTER,
		COLUMN_FNTLS_ANNUAL_REVENUE_PREV_YR,
		COLUMN_FNTLS_ANNUAL_PROFIT_PREV_YR,
		COLUMN_FNTLS_NET_PROFIT_MARGIN,
		COLUMN_PROFILE_SECTOR,
		COLUMN_PROFILE_INDUSTRY,
		COLUMN_PROFILE_CORP_HEADQTRS,
		COLUMN_FORECAST,
		COLUMN_52WEEKHIGH,
		COLUMN_DIVYIELD ,
		COLUMN_52WEEKLOW,
		COLUMN_PERATIO,
		COLUMN_MARKETCAP,
		COLUMN_OPEN,
		COLUMN_PREVCLOSE
	};

	/**
	 * A shorter column set for list screens. Its order differs from the table: index 2 is ticker
	 * and index 4 is value. Read these cursors by getColumnIndex or by these positions, not by the
	 * full projection's positions.
	 */
	private static final String[] min_projection = {
		COLUMN_ID,
		COLUMN_TIME_STAMP,
		COLUMN_TICKER,
		COLUMN_IN_MY_LIST,
		COLUMN_VALUE,
		COLUMN_CHANGE,
		COLUMN_CHANGE_PCT,
		COLUMN_COMPANY_NAME,
		
	};

	/**
	 * Returns the shared static array itself. A caller that writes into it changes the projection
	 * for every later query, so treat it as read-only.
	 */
	public static final String[] getProjection() {
		return projection;
	}

	/**
	 * Returns the shared array, like getProjection, so it must not be modified either.
	 */
	public static final String[] getMinProjection() {
		return min_projection;
	}

	public static final String getColumnExtLabel() {
		return COLUMN_EXT_LABEL;
	}

	public static final String getColumnExtLastTradeTime() {
		return COLUMN_EXT_LAST_TRADE_TIME;
	}

	public static final String getColumnExtLastTradeTimeUtc() {
		return COLUMN_EXT_LAST_TRADE_TIME_UTC;
	}

	public static final String getColumnExtValue() {
		return COLUMN_EXT_VALUE;
	}

	public static final String getColumnExtChange() {
		return COLUMN_EXT_CHANGE;
	}

	public static final String getColumnExtChangePct() {
		return COLUMN_EXT_CHANGE_PCT;
	}

	public static final String getColumnExtInSession() {
		return COLUMN_EXT_IN_SESSION;
	}

	public static final String getColumnTodaytrPrevClose() {
		return COLUMN_TODAYTR_PREV_CLOSE;
	}

	public static final String getColumnTodaytrTodayOpen() {
		return COLUMN_TODAYTR_TODAY_OPEN;
	}

	public static final String getColumnTodaytrDaysRange() {
		return COLUMN_TODAYTR_DAYS_RANGE;
	}

	public static final String getColumnTodaytrVolume() {
		return COLUMN_TODAYTR_VOLUME;
	}

	public static final String getColumnTodaytrAvrVolume() {
		return COLUMN_TODAYTR_AVR_VOLUME;
	}

	public static final String getColumnTodaytrMarketCap() {
		return COLUMN_TODAYTR_MARKET_CAP;
	}
	
	public static String getColumnDivyield() {
		return COLUMN_DIVYIELD;
	}
	
	public static String getColumnMarketcap() {
		return COLUMN_MARKETCAP;
	}
	
	public static String getColumn52weekhigh() {
		return COLUMN_52WEEKHIGH;
	}

	public static String getColumn52weeklow() {
		return COLUMN_52WEEKLOW;
	}
	
	public static String getColumnPeratio() {
		return COLUMN_PERATIO;
	}

	public static String getColumnOpen() {
		return COLUMN_OPEN;
	}
	
	public static final String getColumnTodaytrDividentYield() {
		return COLUMN_TODAYTR_DIVIDENT_YIELD;
	}

	public static final String getColumnGwEarningGrowthPreviousYr() {
		return COLUMN_GW_EARNING_GROWTH_PREVIOUS_YR;
	}

	public static final String getColumnGwEarningGrowthNextYr() {
		return COLUMN_GW_EARNING_GROWTH_NEXT_YR;
	}

	public static final String getColumnGwEarningGrowthNext5Yr() {
		return COLUMN_GW_EARNING_GROWTH_NEXT_5_YR;
	}

	public static final String getColumnGwRevenueGrowthPreviousYr() {
		return COLUMN_GW_REVENUE_GROWTH_PREVIOUS_YR;
	}

	public static final String getColumnGwPeRatio() {
		return COLUMN_GW_PE_RATIO;
	}

	public static final String getColumnGwPriceSales() {
		return COLUMN_GW_PRICE_SALES;
	}

	public static final String getColumnGwPriceBook() {
		return COLUMN_GW_PRICE_BOOK;
	}

	public static final String getColumnFntlsReportingDate() {
		return COLUMN_FNTLS_REPORTING_DATE;
	}

	public static final String getColumnFntlsEpsForecastQuarter() {
		return COLUMN_FNTLS_EPS_FORECAST_QUARTER;
	}

	public static final String getColumnFntlsAnnualRevenuePrevYr() {
		return COLUMN_FNTLS_ANNUAL_REVENUE_PREV_YR;
	}

	public static final String getColumnFntlsAnnualProfitPrevYr() {
		return COLUMN_FNTLS_ANNUAL_PROFIT_PREV_YR;
	}

	public static final String getColumnFntlsNetProfitMargin() {
		return COLUMN_FNTLS_NET_PROFIT_MARGIN;
	}

	public static final String getColumnProfileSector() {
		return COLUMN_PROFILE_SECTOR;
	}

	public static final String getColumnProfileIndustry() {
		return COLUMN_PROFILE_INDUSTRY;
	}

	public static final String getColumnProfileCorpHeadqtrs() {
		return COLUMN_PROFILE_CORP_HEADQTRS;
	}

	public static final String getColumnForecast() {
		return COLUMN_FORECAST;
	}
	
	/**
	 * The value to store in my_list for a listed stock. Filter with my_list = 1; a filter of
	 * my_list = 0 misses rows whose flag was left NULL.
	 */
	public static int getInMyList() {
		return IN_MY_LIST;
	}

	/**
	 * The value to store in my_list when a stock is taken off the list.
	 */
	public static int getNotInMyList() {
		return NOT_IN_MY_LIST;
	}

	public static String getColumnPrevclose() {
		return COLUMN_PREVCLOSE;
	}

	
}
