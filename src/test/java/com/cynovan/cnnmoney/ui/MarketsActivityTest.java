/*
 * Drives the older markets screen, built directly by Robolectric, and waits through
 * OldUiTestBase.await until its server-filled containers reach their expected sizes before reading
 * them. It then checks the status line, the order of the U.S. index rows, the world and losers
 * lists and the top-story headline. Finally it clicks the first U.S. row to confirm it starts the
 * stock screen with that index's symbol extra.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class MarketsActivityTest extends OldUiTestBase {

    @Test
    public void marketsHomeShowsIndexesGroupsAndMovers() {
        final MarketsActivity markets = Robolectric.buildActivity(MarketsActivity.class).setup().get();
        final LinearLayout losers = (LinearLayout) markets.findViewById(R.id.losers_container);
        // The three checks share one condition, so await keeps idling the main looper until every
        // one of them holds, not just the first to fill.
        await(() -> ((LinearLayout) markets.findViewById(R.id.currencies_container)).getChildCount() == 3
                && losers.getChildCount() == 4
                && markets.findViewById(R.id.topstories_container).getVisibility() == View.VISIBLE);

        // Any of the three status texts is accepted; the test pins no single one of them.
        assertTrue(Arrays.asList("Markets Open", "Markets Closed", "U.S. Stocks Future")
                .contains(((TextView) markets.findViewById(R.id.markets_status)).getText().toString()));
        LinearLayout us = (LinearLayout) markets.findViewById(R.id.usstocks);
        assertEquals("DOW", symbol(us.getChildAt(0)));
        assertEquals("NASDAQ", symbol(us.getChildAt(1)));
        assertEquals("S&P 500", symbol(us.getChildAt(2)));
        assertEquals(7, ((LinearLayout) markets.findViewById(R.id.world_container)).getChildCount());
        assertEquals("F", symbol(losers.getChildAt(0)));
        assertEquals("Stocks rally as tech shares climb",
                ((TextView) markets.findViewById(R.id.topstory_headline)).getText().toString());

        us.getChildAt(0).performClick();
        Intent stock = shadowOf(markets).getNextStartedActivity();
        // The row shows DOW, but the started intent carries INDU, so the shown label and the
        // symbol passed on differ.
        assertEquals(StockActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals("INDU", stock.getStringExtra("symbol"));
    }

    /**
     * Reads one row's symbol label. A row lacking a view with that id ends in a
     * NullPointerException when getText is called.
     */
    static String symbol(View row) {
        return ((TextView) row.findViewById(R.id.symbol)).getText().toString();
    }
}
