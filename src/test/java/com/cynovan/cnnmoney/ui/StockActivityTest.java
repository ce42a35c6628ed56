/*
 * Drives the stock screen for the symbol AAPL. It builds the activity from an intent and waits,
 * through the inherited await, until the main content is visible and the chart holds a bitmap. It
 * then checks the quote texts and the two related rows, taps the one-year tab and waits for a new
 * chart bitmap. The text helper reads any TextView's text by id.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class StockActivityTest extends OldUiTestBase {

    @Test
    public void stockPageShowsTheQuoteAndSwitchesChartPeriods() {
        // The "symbol" extra selects the quote to load; every asserted company, price and percent
        // below depends on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class).putExtra("symbol", "AAPL");
        final StockActivity stock = Robolectric.buildActivity(StockActivity.class, intent).setup().get();
        final ImageView chart = (ImageView) stock.findViewById(R.id.chart);
        // Both conditions must hold; waiting on visibility alone could pass before the chart image
        // arrives, and the drawable read below would not be the week chart yet.
        await(() -> stock.findViewById(R.id.main_content).getVisibility() == View.VISIBLE
                && chart.getDrawable() instanceof BitmapDrawable);

        assertEquals("Apple Inc (AAPL)", text(stock, R.id.company));
        assertEquals("191.24", text(stock, R.id.value));
        assertEquals("0.68%", text(stock, R.id.percent));
        assertEquals(2, ((LinearLayout) stock.findViewById(R.id.related_container)).getChildCount());

        // The week drawable is kept so the later wait can tell a replaced chart from the old one,
        // since both are BitmapDrawables.
        final Drawable week = chart.getDrawable();
        // The click switches tabs at once: the year arrow shows, the week arrow hides and the year
        // label takes the inactive link color, all before the new chart loads.
        stock.findViewById(R.id.chart_1year).performClick();
        assertEquals(View.VISIBLE, stock.findViewById(R.id.chart_1year_arrow).getVisibility());
        assertEquals(View.INVISIBLE, stock.findViewById(R.id.chart_1week_arrow).getVisibility());
        assertEquals(stock.getResources().getColor(R.color.link_inactive),
                ((TextView) stock.findViewById(R.id.chart_1year)).getCurrentTextColor());
        // Waits until the chart is a bitmap and is a different object from the week drawable;
        // assertNotSame then confirms the swap.
        await(() -> chart.getDrawable() instanceof BitmapDrawable && chart.getDrawable() != week);
        assertNotSame(week, chart.getDrawable());
        assertTrue(stock.findViewById(R.id.remove).getVisibility() == View.VISIBLE);
    }

    /**
     * Casts without a check, so an id that is not a TextView throws ClassCastException, and an id
     * missing from the layout gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
