/*
 * Binds card view holders that contain a nested RecyclerView, using a browse-streams activity
 * built before each test as their context. One test stores a stream-card row through the content
 * provider and binds the same market-section holder to two sections, checking that the row count
 * resets. Another binds a category card holding one inner card, lays out its tiles and checks the
 * intent a tile tap starts. A third checks the column count of a very narrow list. The section
 * helper builds a market-section card whose id and name are the same string.
 */
package com.cynovan.cnnmoney.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cards that hold a nested list: market sections, browse categories, column counts. */
@RunWith(RobolectricTestRunner.class)
public class ContainerCardsTest {

    /**
     * Rebuilt before each test; holders get their parent FrameLayouts in it, and the tests read
     * the intents it recorded.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Extras of the same kind (left, right, title_tag) as those the tile tap is expected to
        // put in its intent below.
        Intent intent = new Intent().putExtra("left", 0).putExtra("right", 1000).putExtra("title_tag", "Topics");
        activity = Robolectric.buildActivity(BrowseStreamsActivity.class, intent).setup().get();
    }

    /** S7: a recycled section holder bound to a section without rows shows none of the last one's. */
    @Test
    public void sectionWithoutRowsDoesNotKeepThePreviousSectionsRows() {
        ContentValues row = new ContentValues();
        // The stream column "us_indexes" ties this row to the first section bound below; no row
        // names "world_indexes", so that section must show zero rows.
        row.put(StreamCardTable.getColumnUid(), "dji");
        row.put(StreamCardTable.getColumnStream(), "us_indexes");
        row.put(StreamCardTable.getColumnCardType(), "market_index");
        row.put(StreamCardTable.getColumnTickerSymbol(), "DJI");
        row.put(StreamCardTable.getColumnHasMainImage(), 0);
        row.put(StreamCardTable.getColumnShowContentPublished(), 0);
        // Inserted through the provider before binding, so the holder can find the row when it
        // loads its section.
        activity.getContentResolver().insert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE, row);

        MarketStreamSectionContainerCard holder = new MarketStreamSectionContainerCard(new FrameLayout(activity));
        RecyclerView rows = (RecyclerView) holder.itemView.findViewById(R.id.market_card_recycler);
        // Binding one holder twice imitates RecyclerView recycling it for another section; the
        // second count of 0 shows the first section's row was dropped.
        holder.onBindViewHolder(section("us_indexes"));
        assertEquals(1, rows.getAdapter().getItemCount());

        holder.onBindViewHolder(section("world_indexes"));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** S8: tapping a sub-category tile opens it and does not follow it. */
    @Test
    public void innerCategoryTapOpensTheCategory() {
        // The inner card carries coordinates 10 and 20 and its own uid, distinct from the outer
        // card's "biz", so the assertions below show the tap used the inner card.
        GenericCard inner = new GenericCard("tech_cat", "browse_inner_category", "", "Technology");
        inner.setLeftCoord(10);
        inner.setRightCoord(20);
        // The inner cards are passed as an array with a fresh ChickletFilterManager; the bound
        // card only gives the outer category.
        BrowseCategoryCard holder = new BrowseCategoryCard(new FrameLayout(activity), new BaseCard[]{inner}, new ChickletFilterManager());
        holder.onBindViewHolder(new GenericCard("biz", "browse_category", "", "Business"));
        holder.onViewAttachedToWindow();
        RecyclerView tiles = (RecyclerView) holder.itemView.findViewById(R.id.stream_recycler);
        // An exact 1000 by 1000 px measure and layout makes the tiles' RecyclerView create
        // holders; without it findViewHolderForAdapterPosition(0) returns null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 1000);
        // Drains every intent started during setup or binding, so the next one read is the tap's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseStreamsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Technology", next.getStringExtra("title_tag"));
        // 10 is the left coordinate set on the inner card; the default -1 would show the extra was
        // absent.
        assertEquals(10, next.getIntExtra("left", -1));
        // A tap opens the category but must not add "tech_cat" to My Streams.
        assertFalse(MyStreamsHelper.isMyStreamByUID("tech_cat"));
    }

    /** S10: a list narrower than one column still gets one column. */
    @Test
    public void narrowListGetsOneColumn() {
        RecyclerView list = new RecyclerView(activity);
        // The list is laid out 100 px wide, without measuring, so its width is known to the call
        // below; per the test's rule even this narrow width yields one column.
        list.layout(0, 0, 100, 100);
        assertEquals(1, BaseRecyclerViewAdapter.calculateNumberColumns(activity, list, 3, 180));
    }

    /**
     * Uid, type and texts other than the type are empty; only the section id and name set here
     * matter to the market-section holder.
     */
    private static BaseCard section(String id) {
        GenericCard card = new GenericCard("", "market_section", "", "");
        card.setMarketSectionId(id);
        card.setMarketSectionName(id);
        return card;
    }
}
