/*
 * Exercises the markets tab of the main screen and the screens it leads to. Each test starts from
 * a fresh first run via Screens.main and moves by the driver's text commands, such as "tap …" and
 * "type …". The helpers reach the symbol search through the empty My Markets tile, and scroll the
 * overview fragment's recycler to its Big Tech section so its rows can be tapped. Assertions read
 * the top activity's class, its intent's ticker extra, the rendered screen text, the chart's time
 * frame and the watchlist membership kept by MyStreamsHelper.
 */
package com.cynovan.cnnmoney.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.ui.activities.MyMarketsActivity;
import com.cynovan.cnnmoney.ui.activities.SearchSymbolActivity;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyChart;
import com.cynovan.cnnmoney.ui.fragments.MarketOverviewFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My markets, the watchlist, the symbol search and the stock detail, on the server's quotes. */
@RunWith(RobolectricTestRunner.class)
public class MarketsScreensTest {

    @After
    public void closeScreens() {
        Screens.close();
    }

    /** The symbol search, opened from the empty My Markets tile of the markets tab. */
    private static StartDriver symbolSearch() {
        // Reaching this tile relies on My Markets being empty, which Screens.main ensures by
        // clearing the shared streams map before the run.
        StartDriver d = Screens.tab(Screens.main(), 2).step("tap Add a symbol");
        assertEquals(SearchSymbolActivity.class, d.top().getClass());
        return d;
    }

    /** The markets tab scrolled to its Big Tech section: a phone shows the sections one to a row. */
    private static StartDriver bigTech() {
        StartDriver d = Screens.tab(Screens.main(), 2);
        ((RecyclerView) Screens.fragment(d.top(), MarketOverviewFragment.class).getView()
                .findViewById(R.id.base_recyclerview)).scrollToPosition(2);
        // scrollToPosition only requests the jump; settling lets the layout run, so the Big Tech
        // rows exist before a tap looks for them.
        d.settle();
        return d;
    }

    private static View chart(StartDriver d) {
        // The chart is taken as the container's first child; callers look it up again after every
        // tap instead of holding one reference.
        return ((ViewGroup) d.top().findViewById(R.id.chart_container)).getChildAt(0);
    }

    @Test
    public void myMarketsSectionsOpenAnIndex() {
        StartDriver d = Screens.tab(Screens.main(), 2);
        assertTrue(d.screen().toString(), Screens.shows(d, "U.S. Indexes"));
        d.step("tap Dow Jones Industrial Average");
        assertEquals(StockDetailActivity.class, d.top().getClass());
        // The row reads Dow Jones Industrial Average but opens the ticker DJI.
        assertEquals("DJI", d.top().getIntent().getStringExtra("ticker"));
    }

    @Test
    public void stockDetailShowsQuoteStatsAndCharts() {
        StartDriver d = bigTech().step("tap Apple Inc");
        assertEquals(StockDetailActivity.class, d.top().getClass());
        String screen = d.screen().toString();
        // Both the price and the opening figure from the server's Apple quote must appear in the
        // rendered screen text.
        assertTrue(screen, screen.contains("191.24") && screen.contains("OPEN | 190.33"));
        assertEquals(CNNMoneyChart.FrameTimeType.DAILY, ((CNNMoneyChart) chart(d)).getFrameTimeType());
        for (String span : new String[] {"Week", "Month", "Year"}) {
            d.step("tap " + span);
            // Each tab label, lower-cased, names its frame type, e.g. "Week" becomes "week" for
            // getFrameTimeType, so the loop checks that the chart switched to the span just
            // tapped.
            assertEquals(CNNMoneyChart.FrameTimeType.getFrameTimeType(span.toLowerCase()),
                    ((CNNMoneyChart) chart(d)).getFrameTimeType());
        }
    }

    /** The detail signs a change once, as the list does: a rise from the app, a fall from the feed. */
    @Test
    public void stockDetailSignsARiseAndAFallOnce() {
        StartDriver d = bigTech().step("tap Apple Inc");
        // The rise shows a single plus, on the value only, and no sign on the percent; the fall
        // below shows -4.68 and -1.24% with no doubled sign.
        assertEquals("+1.29 0.68%", change(d));
        d.step("back").step("tap Microsoft Corp");
        assertEquals("-4.68 -1.24%", change(d));
    }

    /**
     * Joins the value and percent fields with one space, the form that both expected strings use.
     */
    private static String change(StartDriver d) {
        return ((TextView) d.top().findViewById(R.id.market_value)).getText() + " "
                + ((TextView) d.top().findViewById(R.id.market_percent)).getText();
    }

    @Test
    public void symbolSearchFindsASymbolAndOpensIt() {
        StartDriver d = symbolSearch();
        d.step("type MSFT");
        d.step("tap Microsoft Corp");
        assertEquals(StockDetailActivity.class, d.top().getClass());
        assertEquals("MSFT", d.top().getIntent().getStringExtra("ticker"));
    }

    @Test
    public void watchlistListsFollowedSymbolsAndOpensThem() {
        StartDriver d = symbolSearch();
        d.step("type MSFT");
        d.step("tap Follow");
        d.step("tap Navigate up");
        // tapText matches case exactly, unlike the driver's tap, and clicks the first clickable
        // ancestor of the label.
        Screens.tapText(Screens.tab(d, 2), "My Markets");
        assertEquals(MyMarketsActivity.class, d.top().getClass());
        assertTrue(d.screen().toString(), Screens.shows(d, "Microsoft Corp"));
        d.step("tap Microsoft Corp");
        assertEquals(StockDetailActivity.class, d.top().getClass());
    }

    @Test
    public void theSymbolToggleAddsAndRemovesAWatchlistSymbol() {
        StartDriver d = symbolSearch();
        d.step("type MSFT");
        d.step("tap Follow");
        // Follow toggles: the first tap adds the symbol to MyStreamsHelper and a second tap on the
        // same row removes it.
        assertTrue(MyStreamsHelper.isMyStreamByUID("MSFT"));
        d.step("tap Follow");
        assertFalse(MyStreamsHelper.isMyStreamByUID("MSFT"));
    }
}
