/*
 * Fetches one stock quote as JSON, parses it, and caches it in the content provider as one stock
 * row plus that ticker's competitor and executive rows. run() does the fetch and validity check,
 * then hands the parsed object to cacheStockData(), which builds all the writes into a single list
 * of ContentProviderOperations and applies them in one applyBatch call. Within that list the
 * competitor and executive deletes for the ticker come before their inserts, so each refresh
 * replaces those child rows instead of adding to them. Only the stock URI is notified afterwards.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStocksCompetitorsTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStocksExecutiveTable;
import com.cynovan.cnnmoney.data.json.markets.MarketStockJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketStocksRunnable implements Runnable {

    private static final String TAG = MarketStocksRunnable.class.getSimpleName();

    private Context mContext;
    /**
     * Ticker appended to the quote request; the cached rows are keyed by the ticker the response
     * reports, not by this value.
     */
    private String symbol;
    /**
     * Stored unchanged in the stock row's my-list column on every refresh; this class never reads
     * or alters it.
     */
    private int inMyList;

    /**
     * Only stores its arguments; the network call and database writes happen later, in run().
     */
    public MarketStocksRunnable(Context cntx, String symbol, int inMyList) {
        this.mContext = cntx;
        this.symbol = symbol;
        this.inMyList = inMyList;
    }

    @Override
    public void run() {
        String url = "https://markets.money.cynovan.com/Marketsdata/API/Quote/Quote/json?symbol=";
        // Blocking fetch on whatever thread runs this Runnable; a null result ends run() quietly,
        // with no log and no database change.
        JSONObject json = CNNMoneyHttpUtils.fetchJSON(url + symbol);

        if (json != null) {
            MarketStockJSON stock = new MarketStockJSON(json);
            // Only a response that passes the parser's own validity check reaches the database;
            // anything else is logged and nothing is written.
            if (stock != null && stock.isValid()) {
                cacheStockData(stock);
            } else {
                Log.e(TAG, "MARKETS - JSON received is NULL or mangled" +
                        "  \nURL: " + symbol);
            }
        }
    }

    /**
     * Turns the parsed quote into one batch: an insert into the stock table, a delete-then-insert
     * set for competitors, and a delete-then-insert set for executives, all keyed by the
     * response's ticker. Nothing is written if the batch fails.
     */
    private void cacheStockData(MarketStockJSON stock) {

        if (stock != null) {
            // Taken once, so the stock row and every competitor and executive row from this
            // refresh carry the same timestamp value.
            Long lastLoad = CNNMoneyDateTimeUtils.getCurrentTimeForTMZInMillis();
            ContentResolver mContentResolver = mContext.getContentResolver();
            String ticker = stock.getTicker();
            // Selection argument shared by both child-table deletes, so they clear exactly the
            // rows whose parent ticker matches this quote.
            String[] args = {ticker};

            ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();

            //Add Stock info to Stock TABLE
            ContentValues stock_value = new ContentValues();
            stock_value.put(MarketsStockTable.getColumnTimeStamp(), lastLoad);
            stock_value.put(MarketsStockTable.getColumnGenTime(), stock.getGeneratedTime());
            stock_value.put(MarketsStockTable.getColumnGenTimeUtc(), stock.getGeneratedTimeUtc());
            stock_value.put(MarketsStockTable.getColumnDataType(), stock.getDataType());
            stock_value.put(MarketsStockTable.getColumnTicker(), stock.getTicker());
            stock_value.put(MarketsStockTable.getColumnExchange(), stock.getExchange());
            stock_value.put(MarketsStockTable.getColumnCompanyName(), stock.getCompanyName());
            stock_value.put(MarketsStockTable.getColumnWsodIssue(), stock.getWsodIssue());
            stock_value.put(MarketsStockTable.getColumnLastTradeTime(), stock.getLastTradeTime());
            stock_value.put(MarketsStockTable.getColumnLastTradeTimeUtc(), stock.getLastTradeTimeUtc());
            stock_value.put(MarketsStockTable.getColumnValue(), stock.getValue());
            stock_value.put(MarketsStockTable.getColumnChange(), stock.getChange());
            stock_value.put(MarketsStockTable.getColumnChangePct(), stock.getPctChange());
            stock_value.put(MarketsStockTable.getColumnHigh(), stock.getHigh());
            stock_value.put(MarketsStockTable.getColumnLow(), stock.getLow());
            stock_value.put(MarketsStockTable.getColumnVolume(), stock.getVolume());
            stock_value.put(MarketsStockTable.getColumnVolume90d(), stock.getVolume90D());
            stock_value.put(MarketsStockTable.getColumnYtdChangePct(), stock.getYtdChangePct());
            stock_value.put(MarketsStockTable.getColumnYearAgoPrice(), stock.getYearAgoPrice());
            stock_value.put(MarketsStockTable.getColumnInSession(), stock.getInSession());
            stock_value.put(MarketsStockTable.getColumn52weekhigh(), stock.getYearHigh());
            stock_value.put(MarketsStockTable.getColumn52weeklow(), stock.getYearLow());
            stock_value.put(MarketsStockTable.getColumnPeratio(), stock.getPERatio());
            stock_value.put(MarketsStockTable.getColumnDivyield(), stock.getDividendYield());
            stock_value.put(MarketsStockTable.getColumnMarketcap(), stock.getMarketCap());
            stock_value.put(MarketsStockTable.getColumnPrevclose(), stock.getPrevClose());
            stock_value.put(MarketsStockTable.getColumnOpen(), stock.getOpen());
            String detail_url = stock.getDetailChart();
            stock_value.put(MarketsStockTable.getColumnDetailChart(), detail_url);
            String thumb_url = stock.getThumbnailChart();
            stock_value.put(MarketsStockTable.getColumnThumbnailChart(), thumb_url);
            // The caller's my-list value is written with the quote, so each refresh sets this
            // column to whatever the runnable was built with.
            stock_value.put(MarketsStockTable.getColumnInMyList(), inMyList);
            // The extended-hours, today-trading, growth and financials groups are optional; when a
            // group is null its columns are simply left out of the insert values.
            if (stock.getExtendedHours() != null) {
                stock_value.put(MarketsStockTable.getColumnExtLabel(), stock.getExtendedHours().getLabel());
                stock_value.put(MarketsStockTable.getColumnExtLastTradeTime(), stock.getExtendedHours().getLastTradeTime());
                stock_value.put(MarketsStockTable.getColumnExtLastTradeTimeUtc(), stock.getExtendedHours().getLastTradeTimeUTC());
                stock_value.put(MarketsStockTable.getColumnExtValue(), stock.getExtendedHours().getValue());
                stock_value.put(MarketsStockTable.getColumnExtChange(), stock.getExtendedHours().getChange());
                stock_value.put(MarketsStockTable.getColumnExtChangePct(), stock.getExtendedHours().getPctChange());
                stock_value.put(MarketsStockTable.getColumnExtInSession(), stock.getExtendedHours().getInSession());
            }
            //Today Trading Info
            if (stock.getTodayTrading() != null) {
                stock_value.put(MarketsStockTable.getColumnTodaytrPrevClose(), stock.getTodayTrading().getPreviousClose());
                stock_value.put(MarketsStockTable.getColumnTodaytrTodayOpen(), stock.getTodayTrading().getTodaysOpen());
                stock_value.put(MarketsStockTable.getColumnTodaytrDaysRange(), stock.getTodayTrading().getDaysRange());
                stock_value.put(MarketsStockTable.getColumnTodaytrVolume(), stock.getTodayTrading().getVolume());
                stock_value.put(MarketsStockTable.getColumnTodaytrAvrVolume(), stock.getTodayTrading().getAverageVolume());
                stock_value.put(MarketsStockTable.getColumnTodaytrMarketCap(), stock.getTodayTrading().getMarketCap());
                stock_value.put(MarketsStockTable.getColumnTodaytrDividentYield(), stock.getTodayTrading().getDividendYield());
            }
            //Growth and Valuation
            if (stock.getGrowthValuation() != null) {
                stock_value.put(MarketsStockTable.getColumnGwEarningGrowthPreviousYr(), stock.getGrowthValuation().getEarningsGrowthPrevYr());
                stock_value.put(MarketsStockTable.getColumnGwEarningGrowthNextYr(), stock.getGrowthValuation().getEarningsGrowthNxtYr());
                stock_value.put(MarketsStockTable.getColumnGwEarningGrowthNext5Yr(), stock.getGrowthValuation().getEarningsGrowthNxt5Yr());
                stock_value.put(MarketsStockTable.getColumnGwRevenueGrowthPreviousYr(), stock.getGrowthValuation().getRevenueGrowthPrevYr());
                stock_value.put(MarketsStockTable.getColumnGwPeRatio(), stock.getGrowthValuation().getPeRatio());
                stock_value.put(MarketsStockTable.getColumnGwPriceSales(), stock.getGrowthValuation().getPriceSales());
                stock_value.put(MarketsStockTable.getColumnGwPriceBook(), stock.getGrowthValuation().getPriceBook());
            }
            //Fundamentals
            if (stock.getFinancials() != null) {
                stock_value.put(MarketsStockTable.getColumnFntlsReportingDate(), stock.getFinancials().getReportingDate());
                stock_value.put(MarketsStockTable.getColumnFntlsEpsForecastQuarter(), stock.getFinancials().getEpsForecaseQtr());
                stock_value.put(MarketsStockTable.getColumnFntlsAnnualRevenuePrevYr(), stock.getFinancials().getAnnualRevenuePrevYr());
                stock_value.put(MarketsStockTable.getColumnFntlsAnnualProfitPrevYr(), stock.getFinancials().getAnnualProfitPrevYr());
                stock_value.put(MarketsStockTable.getColumnFntlsNetProfitMargin(), stock.getFinancials().getNetProfitMargin());
                // Sector, industry and headquarters come from the financials group, so they are
                // missing whenever financials are.
                stock_value.put(MarketsStockTable.getColumnProfileSector(), stock.getFinancials().getSector());
                stock_value.put(MarketsStockTable.getColumnProfileIndustry(), stock.getFinancials().getIndustry());
                stock_value.put(MarketsStockTable.getColumnProfileCorpHeadqtrs(), stock.getFinancials().getCorporateHeadquarters());
            }
            //Add to DB Command List
            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK).withValues(stock_value).build());

            //Add Competitors to DB
            String where = MarketsStocksCompetitorsTable.getColumnParentTickerSymbol() + "=?";
            // The delete runs even when the response has no competitors, so a refresh with none
            // clears the ticker's old competitor rows; it must stay ahead of the inserts below or
            // the new rows would be removed.
            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKETS_STOCKS_COMPETITORS).withSelection(where, args).build());
            if(stock.getCompetitors() != null) {
                // One insert per competitor, each tagged with the parent ticker and the shared
                // timestamp; for example three competitors add three inserts after the single
                // delete.
                for(int i=0; i< stock.getCompetitors().length; i++) {
                    ContentValues s = new ContentValues();
                    s.put(MarketsStocksCompetitorsTable.getColumnParentTickerSymbol(), ticker);
                    s.put(MarketsStocksCompetitorsTable.getColumnTimeStamp(), lastLoad);
                    s.put(MarketsStocksCompetitorsTable.getColumnCompanyName(), stock.getCompetitors()[i].getCompanyName());
                    s.put(MarketsStocksCompetitorsTable.getColumnSymbol(), stock.getCompetitors()[i].getSymbol());
                    s.put(MarketsStocksCompetitorsTable.getColumnChange(), stock.getCompetitors()[i].getChange());
                    s.put(MarketsStocksCompetitorsTable.getColumnChangePct(), stock.getCompetitors()[i].getChangePercent());
                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKETS_STOCKS_COMPETITORS).withValues(s).build());
                }
            }

            //Add Executives to DB
            where = MarketsStocksExecutiveTable.getColumnParentTickerSymbol() + "=?";
            // Same replace pattern as competitors: old executive rows for this ticker are always
            // deleted, even when financials or the executive list is null.
            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKETS_STOCKS_EXECUTIVES).withSelection(where, args).build());
            // Executives are nested under financials, so both levels must be present before any
            // executive rows are inserted.
            if(stock.getFinancials() != null && stock.getFinancials().getExecs() != null) {
                for(int i=0; i < stock.getFinancials().getExecs().length; i++) {
                    ContentValues s = new ContentValues();
                    s.put(MarketsStocksExecutiveTable.getColumnParentTickerSymbol(), ticker);
                    s.put(MarketsStocksExecutiveTable.getColumnTimeStamp(), lastLoad);
                    s.put(MarketsStocksExecutiveTable.getColumnTitle(), stock.getFinancials().getExecs()[i].getTitle());
                    s.put(MarketsStocksExecutiveTable.getColumnName(), stock.getFinancials().getExecs()[i].getName());
                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKETS_STOCKS_EXECUTIVES).withValues(s).build());
                }
            }

            try {
                // All operations go to the provider in list order through one call; a
                // RemoteException or OperationApplicationException is printed and swallowed, and
                // the notify below is then skipped.
                mContentResolver.applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
                // Only observers of the stock URI are notified here; competitor and executive
                // observers are not notified by this class.
                mContentResolver.notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK, null, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
