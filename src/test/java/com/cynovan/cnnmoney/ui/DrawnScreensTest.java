/*
 * Checks the main screen's layout after the shared first run from Screens.main, by comparing the
 * on-screen rectangles of views found through their shown text or their ids. One test places the
 * home card's title inside the window, clear of the stream ribbon, and above every chiclet the
 * ribbon's recycler holds. The other opens the markets tab, checks that a row's name got a width,
 * and taps it through to the stock detail. The @After hook closes the driver that Screens.main
 * recorded, so each test starts from a new first run.
 */
package com.cynovan.cnnmoney.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen as a phone draws it: text measured (native graphics), views where they are seen. */
@RunWith(RobolectricTestRunner.class)
public class DrawnScreensTest {

    @After
    public void closeScreens() {
        Screens.close();
    }

    /**
     * Builds the view's rectangle in screen coordinates from its top-left screen location and its
     * laid-out size; e.g. a 100×40 view at (10, 200) gives (10, 200, 110, 240).
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void homeCardShowsAboveTheRibbonsChiclets() {
        StartDriver d = Screens.main();
        View decor = d.top().getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        View title = Screens.withText(decor, "How to build an emergency fund");
        assertNotNull(d.screen().toString(), title);
        View ribbon = d.top().findViewById(R.id.stream_ribbon);
        RecyclerView chiclets = (RecyclerView) ribbon.findViewById(R.id.base_recyclerview);

        Rect card = onScreen(title);
        assertTrue(card.toShortString(), screen.contains(card));
        // Rect.intersects is false when the two rectangles only share an edge, so a card that ends
        // exactly where the ribbon begins still passes.
        assertFalse(card.toShortString() + " under the ribbon " + onScreen(ribbon).toShortString(),
                Rect.intersects(card, onScreen(ribbon)));
        // Without at least one child the loop below would check nothing and pass vacuously.
        assertTrue(chiclets.getChildCount() > 0);
        for (int i = 0; i < chiclets.getChildCount(); i++) {
            Rect chiclet = onScreen(chiclets.getChildAt(i));
            // The check is strictly below: a chiclet whose top equals the card's bottom fails.
            assertTrue(chiclet.toShortString(), screen.contains(chiclet) && chiclet.top > card.bottom);
        }
    }

    @Test
    public void marketRowShowsItsNameAndOpensTheIndex() {
        StartDriver d = Screens.tab(Screens.main(), 2);
        View name = Screens.withText(d.top().getWindow().getDecorView(), "Dow Jones Industrial Average");
        assertNotNull(d.screen().toString(), name);
        // withText returns only visible views, so this separately rules out a name that is visible
        // but was laid out with no room.
        assertTrue("name width " + name.getWidth(), name.getWidth() > 0);
        d.step("tap Dow Jones Industrial Average");
        assertEquals(StockDetailActivity.class, d.top().getClass());
    }
}
