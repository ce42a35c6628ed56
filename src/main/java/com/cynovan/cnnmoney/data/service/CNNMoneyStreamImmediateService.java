/*
 * Runs each of the app's background data jobs on its own single-thread executor, in one of two
 * shapes. Methods that return a value submit a Callable and block the calling thread on Future.get
 * until it finishes. They hand back its result, or null when the wait is interrupted or the job
 * throws; refreshMarketDataForCard instead hands back the card it was given. Void methods pass a
 * Runnable to execute and return at once, so the job finishes on its own thread and no result or
 * error reaches the caller. Every call makes a fresh executor and shuts it down, so no thread,
 * queue or state is shared between calls and no two calls are ordered relative to each other.
 */
package com.cynovan.cnnmoney.data.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.DFPDataSetObj;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.base.primitives.VideoDataSetObj;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.gson.Promo;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.callables.BaseCardMarketSetCallable;
import com.cynovan.cnnmoney.data.service.callables.BitmapCallable;
import com.cynovan.cnnmoney.data.service.callables.ChartDataCallable;
import com.cynovan.cnnmoney.data.service.callables.DFPDataSetCallable;
import com.cynovan.cnnmoney.data.service.callables.DataChartCallable;
import com.cynovan.cnnmoney.data.service.callables.DataContentCallable;
import com.cynovan.cnnmoney.data.service.callables.DrawCNNMoneyChartCallable;
import com.cynovan.cnnmoney.data.service.callables.DrawChartCallable;
import com.cynovan.cnnmoney.data.service.callables.FetchMyStreamsFromDBCallable;
import com.cynovan.cnnmoney.data.service.callables.ImageUrlCallable;
import com.cynovan.cnnmoney.data.service.callables.MarketDataSetCallable;
import com.cynovan.cnnmoney.data.service.callables.MarketDataSetFromStrocksCallable;
import com.cynovan.cnnmoney.data.service.callables.MarketDataSetMultiCallable;
import com.cynovan.cnnmoney.data.service.callables.MarketSectionCardsCallable;
import com.cynovan.cnnmoney.data.service.callables.OnboardStreamCallable;
import com.cynovan.cnnmoney.data.service.callables.PromoDataSetCallable;
import com.cynovan.cnnmoney.data.service.callables.SearchStreamOrSymbolCallable;
import com.cynovan.cnnmoney.data.service.callables.SearchTickerCallable;
import com.cynovan.cnnmoney.data.service.callables.StreamDataCallable;
import com.cynovan.cnnmoney.data.service.callables.VideoDataSetCallable;
import com.cynovan.cnnmoney.data.service.runnables.BitmapImageRunnable;
import com.cynovan.cnnmoney.data.service.runnables.CampaignTableUpdateRunnable;
import com.cynovan.cnnmoney.data.service.runnables.CampaignsRunnable;
import com.cynovan.cnnmoney.data.service.runnables.ConfigFileRunnable;
import com.cynovan.cnnmoney.data.service.runnables.FetchAnonymousIdentityRunnable;
import com.cynovan.cnnmoney.data.service.runnables.FullTreeFromUrlRunnable;
import com.cynovan.cnnmoney.data.service.runnables.GlideMemoryCleanerRunnable;
import com.cynovan.cnnmoney.data.service.runnables.HomeStreamRunnable;
import com.cynovan.cnnmoney.data.service.runnables.MarketDetailsMultiQuoteRunnable;
import com.cynovan.cnnmoney.data.service.runnables.MarketStreamRunnable;
import com.cynovan.cnnmoney.data.service.runnables.MigrateMyStreamsForDBUpdate;
import com.cynovan.cnnmoney.data.service.runnables.NormalizeMyStreamsRunnable;
import com.cynovan.cnnmoney.data.service.runnables.NotificationsAlertsRunnable;
import com.cynovan.cnnmoney.data.service.runnables.RetroMarketCompanyDetailsRunnable;
import com.cynovan.cnnmoney.data.service.runnables.SaveMyStreamsToDB;
import com.cynovan.cnnmoney.data.service.runnables.StreamRunnable;
import com.cynovan.cnnmoney.data.service.runnables.VideoStreamRunnable;
import com.cynovan.cnnmoney.data.service.runnables.WalletStreamRunnable;
import com.cynovan.cnnmoney.utils.CNNMoneyChartUtil.Chart;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds no instance state; callers use the static methods directly, and each method builds exactly
 * one worker object from its arguments and runs it on a thread created just for that call.
 */
public class CNNMoneyStreamImmediateService {

	private static final String TAG = CNNMoneyStreamImmediateService.class.getSimpleName();

    public static BaseCard fetchStreamDataForCard(Context cntx, String streamId)
    {
        // A new executor per call, so this thread lives only for this one task and is never reused
        // by later calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<BaseCard> worker = new StreamDataCallable(cntx, streamId);
        Future<BaseCard> submit = executor.submit(worker);
        BaseCard retVal = null;
        try {
            // get parks the caller until StreamDataCallable returns, so the caller gets no
            // concurrency, only a different thread for the work; a worker exception arrives here
            // wrapped in ExecutionException.
            retVal = submit.get();
        } catch (InterruptedException e) {
            // The stack trace is printed and retVal stays null, so an interrupted wait and a
            // failed fetch look the same to the caller.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The task has already finished, so shutdown only lets the idle worker thread exit;
        // without it the executor's non-daemon thread would stay alive waiting for more work.
        executor.shutdown();

        // Null means either a failure above or a worker that itself returned null; callers must
        // null-check and cannot tell the two apart.
        return retVal;
    }
    /**
     * Same blocking pattern as fetchStreamDataForCard: returns the Promo built by
     * PromoDataSetCallable from the extras, or null if the wait is interrupted or the worker
     * throws.
     */
    public static Promo fetchStreamPromotion(Context cntx, Bundle extras)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Promo> worker = new PromoDataSetCallable(cntx, extras);
        Future<Promo> submit = executor.submit(worker);
        Promo retVal = null;
        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }


    /**
     * Reuses the card parameter as the result slot. On interruption or a worker exception the
     * caller gets back the very card it passed in, not null. Only a successful get replaces it,
     * with whatever BaseCardMarketSetCallable returned, which may be another object or null.
     */
    public static BaseCard refreshMarketDataForCard(Context cntx, BaseCard card)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<BaseCard> worker = new BaseCardMarketSetCallable(cntx, card);
        Future<BaseCard> submit = executor.submit(worker);

        try {
            card = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return card;
    }

    /**
     * Fire-and-forget: the method returns as soon as the worker is queued, so memory may not yet
     * be cleared when control comes back to the caller.
     */
    public static void clearGlideMemory(Context cntx)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new GlideMemoryCleanerRunnable(cntx);
        executor.execute(worker);
        // shutdown refuses new tasks but still runs the one already queued to completion; it does
        // not wait, and any exception inside the worker goes to that thread's uncaught-exception
        // handler, not to the caller.
        executor.shutdown();
    }

    /**
     * Blocks until ImageUrlCallable resolves a URL string from the extras; a null return covers
     * both failure and a worker that found no URL.
     */
    public static String fetchImageUrlForBundle(Context cntx, Bundle extras)
    {
        String retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String> worker = new ImageUrlCallable(cntx, extras);
        Future<String> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * Returns before the save finishes. A later fetchMyStreamsFromDBWithCursor runs on a different
     * thread, so it may read the table before or after this write lands.
     */
    public static void saveMyStreamToDB(Context cntx, LinkedHashMap<String, MyStreamsHelper.MSObject> myStreamsMap)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new SaveMyStreamsToDB(cntx, myStreamsMap);
        executor.execute(worker);
        executor.shutdown();
    }


    /**
     * Runs NormalizeMyStreamsRunnable with both the helper and the map and returns at once.
     * Because saveMyStreamToDB and this method each get their own thread, calling them one after
     * the other does not make them run in that order.
     */
    public static void normalizeMyStreams(Context cntx, MyStreamsHelper msh, LinkedHashMap<String, MyStreamsHelper.MSObject> msMap)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new NormalizeMyStreamsRunnable(cntx, msh, msMap);
        executor.execute(worker);
        executor.shutdown();
    }


    /**
     * Despite the name nothing is returned; the method only starts MarketStreamRunnable and
     * returns, so any results come from whatever that worker itself does.
     */
    public static void getMarketStream(Context cntx)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new MarketStreamRunnable(cntx);
        executor.execute(worker);
        executor.shutdown();
    }

    /**
     * Blocks for MarketDataSetFromStrocksCallable built from the extras and the given card; yields
     * null, not an empty array, when the wait or the worker fails.
     */
    public static MarketDataSetObj[] fetchMarketDataSetFromStockDetails(Context cntx, Bundle extras, BaseCard card)
    {
        MarketDataSetObj[] retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<MarketDataSetObj[]> worker = new MarketDataSetFromStrocksCallable(cntx, extras, card);
        Future<MarketDataSetObj[]> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;

    }

    /**
     * tickerStr goes to MarketDataSetMultiCallable as given, without splitting or checking here;
     * the call blocks and returns null on failure.
     */
    public static  MarketDataSetObj[] fetchMarketMultiDataSet(Context cntx, Bundle extras, String tickerStr)
    {
        MarketDataSetObj[] retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<MarketDataSetObj[]> worker = new MarketDataSetMultiCallable(cntx, extras, tickerStr);
        Future<MarketDataSetObj[]> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * The type string picks the data set inside MarketDataSetCallable and is not checked here;
     * blocks and returns null on failure.
     */
    public static MarketDataSetObj[] fetchMarketDataSet(Context cntx, Bundle extras, String type)
    {
        MarketDataSetObj[] retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<MarketDataSetObj[]> worker = new MarketDataSetCallable(cntx, extras, type);
        Future<MarketDataSetObj[]> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * Blocks until DFPDataSetCallable builds its object from the extras; null on interruption or a
     * worker exception.
     */
    public static DFPDataSetObj fetchDFPDataSet(Context cntx, Bundle extras)
    {
        DFPDataSetObj retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<DFPDataSetObj> worker = new DFPDataSetCallable(cntx, extras);
        Future<DFPDataSetObj> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }
    /**
     * Blocks until VideoDataSetCallable builds its object from the extras; null on interruption or
     * a worker exception.
     */
    public static VideoDataSetObj fetchVideoDataSet(Context cntx, Bundle extras)
    {
        VideoDataSetObj retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<VideoDataSetObj> worker = new VideoDataSetCallable(cntx, extras);
        Future<VideoDataSetObj> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }



    /**
     * Blocks for the card array built by MarketSectionCardsCallable from the extras; callers must
     * handle a null array as well as any contents the worker returns.
     */
    public static BaseCard[] getMarketCardsForBundle(Context cntx, Bundle extras)
    {
        BaseCard[] retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<BaseCard[]> worker = new MarketSectionCardsCallable(cntx, extras);
        Future<BaseCard[]> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;

    }

    /**
     * Returns a Cursor of ticker matches, or null when offline or when the search fails; a
     * non-null cursor belongs to the caller, who must close it.
     */
    public static Cursor getTickerSearchResults(Context cntx, String searchTerm)
    {
        Cursor crsr = null;

		/*
			Only do real search if we are Online
		 */
        CNNMoneyStreamApplication app = (CNNMoneyStreamApplication)cntx;
        // When offline no executor or thread is created and crsr stays null, so callers see the
        // same result as a failed search.
        if (app.areWeOnline()) {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Callable<Cursor> worker = new SearchTickerCallable(cntx, searchTerm);
            Future<Cursor> submit = executor.submit(worker);

            try {
                crsr = submit.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // shutdown sits inside the online branch because the executor exists only there.
            executor.shutdown();

        }

        return crsr;
    }

    /**
     * Starts FullTreeFromUrlRunnable and returns at once; completion and errors are not reported
     * back through this method.
     */
    public static void fetchAndProcessFullTreeFromUrl(Context cntx)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new FullTreeFromUrlRunnable(cntx);
        executor.execute(worker);
        executor.shutdown();
    }

    /**
     * Takes the configuration object instead of a Context and passes it, with the URL, to
     * HomeStreamRunnable; returns before the fetch completes.
     */
    public static void fetchHomeStreamForUrl(CNNMoneyStreamConfiguration cmsc, String url)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new HomeStreamRunnable(cmsc, url);
        executor.execute(worker);
        executor.shutdown();
    }

    /**
     * Same fire-and-forget shape as fetchHomeStreamForUrl, using WalletStreamRunnable for the
     * given URL.
     */
    public static void fetchWalletStreamForUrl(CNNMoneyStreamConfiguration cmsc, String url)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new WalletStreamRunnable(cmsc, url);
        executor.execute(worker);
        executor.shutdown();
    }

    /**
     * Same fire-and-forget shape as fetchHomeStreamForUrl, using VideoStreamRunnable for the given
     * URL.
     */
    public static void fetchVideoStreamForUrl(CNNMoneyStreamConfiguration cmsc, String url)
    {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new VideoStreamRunnable(cmsc, url);
        executor.execute(worker);
        executor.shutdown();

    }


    /**
     * Blocks the caller for the whole of BitmapCallable's work on the URL; returns null if the
     * wait is interrupted or the worker throws.
     */
    public static Bitmap getBitmap(Context cntx, String url)
    {
        Bitmap retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Bitmap> worker = new BitmapCallable(cntx, url);
        Future<Bitmap> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;

    }

    /**
     * The cursor is produced on the worker thread and used on the caller's thread after that
     * thread has gone; the caller owns it and must close it, and must null-check it first.
     */
    public static Cursor fetchMyStreamsFromDBWithCursor(Context cnt)
    {
        Cursor crsr = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Cursor> worker = new FetchMyStreamsFromDBCallable(cnt);
        Future<Cursor> submit = executor.submit(worker);

        try {
            crsr = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return crsr;
    }

    /**
     * Starts NotificationsAlertsRunnable and returns immediately; nothing about the fetched list
     * is returned here.
     */
    public static void fetchNotificationAlertsList(Context cntx)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new NotificationsAlertsRunnable(cntx);
        executor.execute(worker);
        executor.shutdown();

    }


    /**
     * Fire-and-forget: code that needs the fetched configuration cannot rely on it being ready
     * when this method returns.
     */
    public static void fetchConfigFile(CNNMoneyStreamConfiguration cmsc)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new ConfigFileRunnable(cmsc);
        executor.execute(worker);
        executor.shutdown();


    }

    /**
     * Blocks for the Cursor that DataContentCallable builds from the bundle; a non-null result
     * must be closed by the caller.
     */
    public static Cursor getDataWithCursor(Context context, Bundle b)
    {
        Cursor crsr = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Cursor> worker = new DataContentCallable(context, b);
        Future<Cursor> submit = executor.submit(worker);

        try {
            crsr = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return crsr;
    }

    /**
     * Starts FetchAnonymousIdentityRunnable with the configuration and returns without waiting for
     * the identity to arrive.
     */
    public static void fetchAnonymousIdentity(CNNMoneyStreamConfiguration cmsc)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new FetchAnonymousIdentityRunnable(cmsc);
        executor.execute(worker);
        executor.shutdown();

    }

    /**
     * subStr goes to MarketDetailsMultiQuoteRunnable unchanged; the refresh runs in the background
     * and this method returns at once.
     */
    public static void refreshStockDataMultiQuote(Context context, String subStr)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new MarketDetailsMultiQuoteRunnable(context, subStr);
        executor.execute(worker);
        executor.shutdown();

    }

    /**
     * Builds RetroMarketCompanyDetailsRunnable from the context and ticker only, and returns
     * before the refresh finishes.
     */
    public static void refreshStocksData(Context context, String ticker, int isInMyList)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new RetroMarketCompanyDetailsRunnable(context, ticker);
        executor.execute(worker);
        executor.shutdown();

    }

    /**
     * Starts StreamRunnable for the URL and returns; the stream and its cards are handled entirely
     * by that worker.
     */
    public static void fetchStreamAndCards(Context cntx, String url)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new StreamRunnable(cntx, url);
        executor.execute(worker);
        executor.shutdown();

    }
    /**
     * Unlike getBitmap, this does not block or return a bitmap; it only starts BitmapImageRunnable
     * for the URL and returns.
     */
    public static void fetchImageBitmapForBundle(Context cntx, String imageUrl)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new BitmapImageRunnable(cntx, imageUrl);
        executor.execute(worker);
        executor.shutdown();

    }

    /**
     * Needs no Context; the ticker array and chart type go straight to ChartDataCallable, and the
     * call blocks, returning null on failure.
     */
    public static ChartJSON getChartDataforTickers(String[] tickerSymbols, String chartType)
    {
        ChartJSON retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<ChartJSON> worker = new ChartDataCallable(tickerSymbols, chartType);
        Future<ChartJSON> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * Blocks until DrawChartCallable returns a Chart for the given name, with the local-chart flag
     * passed as a string; null on failure.
     */
    public static Chart getChartView(String chartName, String isLocalChart,Context context)
    {
        Chart retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Chart> worker = new DrawChartCallable(chartName, isLocalChart, context);
        Future<Chart> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }
    
    /**
     * The database handle is used from the worker thread after this method returns, so it must
     * stay open until CampaignTableUpdateRunnable completes.
     */
    public static void updateCampaignTable(SQLiteDatabase db)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new CampaignTableUpdateRunnable(db);
        executor.execute(worker);
        executor.shutdown();
    }

    /**
     * Starts CampaignsRunnable with the helper, context and URL and returns; any campaigns it adds
     * appear later on that worker's thread.
     */
    public static void fetchAndAdCampains(MyStreamsHelper myStreamsHelper, Context cntx, String incomingUrl)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new CampaignsRunnable(myStreamsHelper, cntx, incomingUrl);
        executor.execute(worker);
        executor.shutdown();
    }
    
    /**
     * The migration runs in the background, so db must stay open until MigrateMyStreamsForDBUpdate
     * completes, and reads issued right after this call may see the tables before migration.
     */
    public static void migrateMyStreamsFromDBUpdate(Context cnt, SQLiteDatabase db) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable worker = new MigrateMyStreamsForDBUpdate(cnt, db);
        executor.execute(worker);
        executor.shutdown();
    }


    /**
     * Blocks until DrawCNNMoneyChartCallable builds a View on the worker thread, then returns it
     * to the caller, or null on interruption or a worker exception.
     */
    public static View getDrawCNNMoneyChart(String chartName, String isLocalChart,Context context)
    {
        View retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<View> worker = new DrawCNNMoneyChartCallable(chartName, isLocalChart, context);
        Future<View> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * mNumDays goes to DataChartCallable together with the chart name and local flag, and is not
     * checked here; blocks and returns null on failure.
     */
    public static ChartJSON getDataChart(String chartName, String isLocalChart, int mNumDays)
    {
        ChartJSON retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<ChartJSON> worker = new DataChartCallable(chartName, isLocalChart, mNumDays);
        Future<ChartJSON> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }

    /**
     * Blocks for the string array from OnboardStreamCallable; null covers both failure and a
     * worker that returned nothing.
     */
    public static String[] getOnboardStreamFromUrl(Context context)
    {
        String[] retVal = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String[]> worker = new OnboardStreamCallable(context);
        Future<String[]> submit = executor.submit(worker);

        try {
            retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }
    
    /**
     * Unlike getTickerSearchResults, there is no online check and no Context, so the search always
     * runs; a non-null cursor must be closed by the caller.
     */
    public static Cursor getSearchOrStreamSymbol(String searchTerm)
    {
    	Cursor retVal = null;
    	
    	ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Cursor> worker = new SearchStreamOrSymbolCallable(searchTerm);
        Future<Cursor> submit = executor.submit(worker);

        try {
        	retVal = submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();

        return retVal;
    }
    

}
