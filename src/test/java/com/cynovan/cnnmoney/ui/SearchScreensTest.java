/*
 * Opens search from the main screen's toolbar after a fresh first run and drives it by typed
 * terms. A term can produce symbol matches, which open the stock detail with the symbol as its
 * ticker, and stream matches, which open a stream view. Back returns to the search for the next
 * term, and a blank term must show neither section.
 */
package com.cynovan.cnnmoney.ui;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.ui.activities.SearchStreamActivity;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.activities.ViewStreamActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the main screen's toolbar: streams and symbols by the term typed. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @After
    public void closeScreens() {
        Screens.close();
    }

    private static StartDriver search() {
        StartDriver d = Screens.main();
        // clickMenuItem fires the toolbar item as a tap would; settling lets the started search
        // become the top activity.
        shadowOf(d.top()).clickMenuItem(R.id.action_search);
        d.settle();
        assertEquals(SearchStreamActivity.class, d.top().getClass());
        return d;
    }

    @Test
    public void searchFindsStreamsAndSymbols() {
        StartDriver d = search();
        // A partial term such as Appl is enough to bring up a symbol match.
        d.step("type Appl");
        assertTrue(d.screen().toString(), Screens.shows(d, "Symbol Matches"));
        d.step("tap Apple Inc");
        assertEquals(StockDetailActivity.class, d.top().getClass());
        assertEquals("AAPL", d.top().getIntent().getStringExtra("ticker"));

        d.step("back");
        d.step("type Markets");
        assertTrue(d.screen().toString(), Screens.shows(d, "Stream Matches"));
        d.step("tap Markets Now");
        assertEquals(ViewStreamActivity.class, d.top().getClass());
    }

    @Test
    public void anEmptyTermFindsNothing() {
        StartDriver d = search();
        // Two spaces are typed and then settled, so the check sees the screen after any search the
        // input set off; "Matches" covers both section headings.
        d.type("  ");
        d.settle();
        assertFalse(d.screen().toString(), Screens.shows(d, "Matches"));
    }
}
