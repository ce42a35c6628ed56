/*
 * Tests the older My Stocks screen, built directly by Robolectric, which lays its saved symbols
 * out in two columns filled from server quotes. The first test adds IBM by walking through search,
 * the stock screen and a confirmation dialog, building each next screen with OldUiTestBase.next
 * from the intent the previous one started. It then pauses and resumes the list to see IBM placed,
 * and removes it again through the context menu. The second test seeds preferences with a symbol
 * the server has no quote for and checks that the spinner gives way to an empty list.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.utils.MyStocks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class MyStocksActivityTest extends OldUiTestBase {

    @Test
    public void addAStockThroughSearchThenRemoveIt() {
        ActivityController<MyStocksActivity> controller = Robolectric.buildActivity(MyStocksActivity.class).setup();
        final MyStocksActivity myStocks = controller.get();
        final LinearLayout column1 = (LinearLayout) myStocks.findViewById(R.id.stocks_list1);
        final LinearLayout column2 = (LinearLayout) myStocks.findViewById(R.id.stocks_list2);
        // the six default symbols, sorted, three to a column
        await(() -> column1.getChildCount() == 3 && column2.getChildCount() == 3);
        assertEquals("AAPL", column1.getChildAt(0).getTag());
        assertEquals("MSFT", column2.getChildAt(2).getTag());

        myStocks.findViewById(R.id.add_stock).performClick();
        final SearchActivity search = next(myStocks, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("IBM");
        search.findViewById(R.id.search_arrow).performClick();
        // The lookup answers later on the main looper, so the test waits for a started activity
        // before next() consumes it.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        final StockActivity stock = next(search, StockActivity.class);
        await(() -> stock.findViewById(R.id.add).getVisibility() == View.VISIBLE);
        // The add button opens a confirmation dialog, and the dialog's positive button is what
        // saves the symbol.
        stock.findViewById(R.id.add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // existStock reads the saved list, so this waits on storage rather than on any view.
        await(() -> MyStocks.existStock(stock, "IBM"));

        // Pausing and resuming plays the return to this screen from the stock screen, which is
        // when the columns are rebuilt.
        controller.pause().resume();
        // Seven symbols now split three and four; sorted, IBM takes index 2 of the second column,
        // pushing MSFT from 2 to 3.
        await(() -> column1.getChildCount() == 3 && column2.getChildCount() == 4);
        View ibm = column2.getChildAt(2);
        assertEquals("IBM", ibm.getTag());

        // The long click on the IBM row comes first, so the remove item selected next has a row to
        // act on.
        ibm.performLongClick();
        myStocks.onContextItemSelected(new RoboMenuItem(R.id.remove));
        await(() -> column2.getChildCount() == 3);
        assertEquals("MSFT", column2.getChildAt(2).getTag());
        assertTrue(!MyStocks.existStock(myStocks, "IBM"));
    }

    @Test
    public void aSymbolWithNoQuoteShowsTheEmptyListInPlaceOfTheSpinner() {
        // The saved list is a bracketed string of symbols; seeding it before the activity starts
        // makes ZZZZ the only symbol the screen asks for.
        RuntimeEnvironment.getApplication().getSharedPreferences("CNNMoney", 0).edit()
                .putString("mystocks", "[ZZZZ]").commit();
        final MyStocksActivity myStocks = Robolectric.buildActivity(MyStocksActivity.class).setup().get();
        // The test waits on the spinner alone, since with no quote no row ever arrives to wait
        // for.
        await(() -> myStocks.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, myStocks.findViewById(R.id.main_content).getVisibility());
        assertEquals(0, ((LinearLayout) myStocks.findViewById(R.id.stocks_list1)).getChildCount());
    }
}
