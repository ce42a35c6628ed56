/*
 * Tests the older symbol search. Submitting a term through the editor's done action lists every
 * match. A term with a single match skips the list: the search starts the stock screen for that
 * match and finishes itself.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class SearchActivityTest extends OldUiTestBase {

    @Test
    public void lookupListsMatchesAndASingleHitOpensTheStock() {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final EditText input = (EditText) search.findViewById(R.id.search_input);
        final LinearLayout list = (LinearLayout) search.findViewById(R.id.stocks_list);
        input.setText("corp");
        // onEditorAction with IME_ACTION_DONE plays the keyboard's done key, the same path a
        // user's submit takes.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> list.getChildCount() > 0);
        // This is checked after the wait, so all four matches must be in the list once any row
        // appears.
        assertEquals(4, list.getChildCount());

        input.setText("ford");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        StockActivity stock = next(search, StockActivity.class);
        assertEquals("F", stock.getIntent().getStringExtra("symbol"));
        // The search finishes after handing off, so it is not left beneath the stock screen.
        assertTrue(search.isFinishing());
    }
}
