/*
 * Fetches company details for one ticker from a fixed markets endpoint, parses them into a company
 * JSON object and writes one row into the market stock table through the content provider. run
 * does nothing when the ticker is null, the fetch returns null or the parsed data is invalid.
 * Otherwise cacheToDB maps the quote and today's trading onto columns, along with the
 * extended-hours, growth-valuation and financial sections when present. The row is flagged as in
 * the user's list, stamped with the current time and inserted as a one-operation batch, after
 * which observers of the market stock URI are notified.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.json.markets.RetroMarketCompanyJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runnable for update the Company details
 */
public class RetroMarketCompanyDetailsRunnable implements Runnable {

    /**
     * Context whose content resolver receives the insert and the change notice.
     */
    private Context mContext;
    /**
     * Ticker to look up; a null value makes run a no-op.
     */
    private String ticker;


    public RetroMarketCompanyDetailsRunnable(Context cntx, String tkr) {
        mContext = cntx;
        ticker = tkr;

    }

    @Override
    public void run() {
        if (null != ticker) {
            // The %@ placeholder is replaced by the ticker, so a ticker of XYZ yields a query
            // starting symb=XYZ followed by the fixed JSON format and news count parameters.
            String url = "http://markets.api.example/services/api/mobile/companydetails.asp?symb=%@&outputFormat=json&newsCount=6";
            JSONObject json = CNNMoneyHttpUtils.fetchJSON(url.replace("%@", ticker));

            if (null != json) {
                RetroMarketCompanyJSON data = new RetroMarketCompanyJSON(json);
                // An invalid response is dropped without touching the table.
                if (data.isValid())
                    cacheToDB(data);
            }
        }
    }

    private void cacheToDB(final RetroMarketCompanyJSON stock) {

        // One timestamp is taken for the whole row before any values are built.
        Long lastLoad = CNNMoneyDateTimeUtils.getCurrentTimeForTMZInMillis();

        ContentResolver mContentResolver = mContext.getContentResolver();
        String ticker = stock.getTicker();
        String[] selection_args = new String[]{ticker};

        // Holds a single insert. A batch is still used so the write goes through the same
        // applyBatch path as the other cached data.
        ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();

        ContentValues stock_value;

        /**
         * definitely, a new one has to be inserted
         */
        stock_value = new ContentValues();
        // Store-time stamp, separate from the generated times the service reports on the next two
        // lines.
        stock_value.put(MarketsStockTable.getColumnTimeStamp(), lastLoad); //add for each operation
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

        // Only the chart URLs are stored; the images themselves are not fetched here.
        String detail_url = stock.getDetailChart();
        stock_value.put(MarketsStockTable.getColumnDetailChart(), detail_url);
        String thumb_url = stock.getThumbnailChart();
        stock_value.put(MarketsStockTable.getColumnThumbnailChart(), thumb_url);

        // Every row written here is marked as being in the user's list, with the value 1.
        stock_value.put(MarketsStockTable.getColumnInMyList(), 1);


        // When the extended-hours section is absent its seven columns are simply left out of the
        // insert.
        if (stock.getExtendedHours() != null) {
            stock_value.put(MarketsStockTable.getColumnExtLabel(), stock.getExtendedHours().getLabel());
            stock_value.put(MarketsStockTable.getColumnExtLastTradeTime(), stock.getExtendedHours().getLastTradeTime());
            stock_value.put(MarketsStockTable.getColumnExtLastTradeTimeUtc(), stock.getExtendedHours().getLastTradeTimeUTC());
            stock_value.put(MarketsStockTable.getColumnExtValue(), stock.getExtendedHours().getValue());
            stock_value.put(MarketsStockTable.getColumnExtChange(), stock.getExtendedHours().getChange());
            stock_value.put(MarketsStockTable.getColumnExtChangePct(), stock.getExtendedHours().getPctChange());
            stock_value.put(MarketsStockTable.getColumnExtInSession(), stock.getExtendedHours().getInSession());
        }

        // Today's-trading values are written for every row, with no presence check, unlike the
        // three optional sections.
        stock_value.put(MarketsStockTable.getColumnTodaytrPrevClose(), stock.getTodayTrading().getPreviousClose());
        stock_value.put(MarketsStockTable.getColumnTodaytrTodayOpen(), stock.getTodayTrading().getTodaysOpen());
        stock_value.put(MarketsStockTable.getColumnTodaytrDaysRange(), stock.getTodayTrading().getDaysRange());
        stock_value.put(MarketsStockTable.getColumnTodaytrVolume(), stock.getTodayTrading().getVolume());
        stock_value.put(MarketsStockTable.getColumnTodaytrAvrVolume(), stock.getTodayTrading().getAverageVolume());
        stock_value.put(MarketsStockTable.getColumnTodaytrMarketCap(), stock.getTodayTrading().getMarketCap());
        stock_value.put(MarketsStockTable.getColumnTodaytrDividentYield(), stock.getTodayTrading().getDividendYield());

        // Growth-valuation figures are written only when that section is present.
        if (stock.getGrowthValuation() != null) {
            stock_value.put(MarketsStockTable.getColumnGwEarningGrowthPreviousYr(), stock.getGrowthValuation().getEarningsGrowthPrevYr());
            stock_value.put(MarketsStockTable.getColumnGwEarningGrowthNextYr(), stock.getGrowthValuation().getEarningsGrowthNxtYr());
            stock_value.put(MarketsStockTable.getColumnGwEarningGrowthNext5Yr(), stock.getGrowthValuation().getEarningsGrowthNxt5Yr());
            stock_value.put(MarketsStockTable.getColumnGwRevenueGrowthPreviousYr(), stock.getGrowthValuation().getRevenueGrowthPrevYr());
            stock_value.put(MarketsStockTable.getColumnGwPeRatio(), stock.getGrowthValuation().getPeRatio());
            stock_value.put(MarketsStockTable.getColumnGwPriceSales(), stock.getGrowthValuation().getPriceSales());
            stock_value.put(MarketsStockTable.getColumnGwPriceBook(), stock.getGrowthValuation().getPriceBook());
        }

        // The financials section also supplies the sector, industry and headquarters profile
        // columns, so all three are left out when financials are missing.
        if (stock.getFinancials() != null) {
            stock_value.put(MarketsStockTable.getColumnFntlsReportingDate(), stock.getFinancials().getReportingDate());
            stock_value.put(MarketsStockTable.getColumnFntlsEpsForecastQuarter(), stock.getFinancials().getEpsForecaseQtr());
            stock_value.put(MarketsStockTable.getColumnFntlsAnnualRevenuePrevYr(), stock.getFinancials().getAnnualRevenuePrevYr());
            stock_value.put(MarketsStockTable.getColumnFntlsAnnualProfitPrevYr(), stock.getFinancials().getAnnualProfitPrevYr());
            stock_value.put(MarketsStockTable.getColumnFntlsNetProfitMargin(), stock.getFinancials().getNetProfitMargin());

            stock_value.put(MarketsStockTable.getColumnProfileSector(), stock.getFinancials().getSector());
            stock_value.put(MarketsStockTable.getColumnProfileIndustry(), stock.getFinancials().getIndustry());
            stock_value.put(MarketsStockTable.getColumnProfileCorpHeadqtrs(), stock.getFinancials().getCorporateHeadquarters());
        }

        // A plain insert with no preceding delete or selection; the values carry every column
        // filled above.
        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK)
                .withValues(stock_value)
                .build()
        );


        try {
            // The change notice goes out only if the batch returns without throwing.
            mContentResolver.applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
            mContentResolver.notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK, null, true);

        } catch (RemoteException e) {
            // Failures are only printed, and the caller of run gets no signal of them.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }


    }
}
