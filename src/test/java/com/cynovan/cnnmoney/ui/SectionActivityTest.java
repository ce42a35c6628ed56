/*
 * Opens a news section from the older markets screen's sections chooser and checks what the chosen
 * section receives and shows. Choosing the second item starts the section screen with a type, a
 * feed url and a rollup name. The test builds that screen from the same intent, waits until its
 * first container holds more than the header, and reads its category and updated labels. Clicking
 * the first headline row must start the article screen with the item's index and the same rollup.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class SectionActivityTest extends OldUiTestBase {

    @Test
    public void sectionsChooserOpensASectionWithItsHeadlines() {
        MarketsActivity markets = Robolectric.buildActivity(MarketsActivity.class).setup().get();
        markets.findViewById(R.id.nav_sections).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the chooser's second entry, which the extras below show to be technology.
        shadowOf(chooser).clickOnItem(1);

        Intent intent = shadowOf(markets).getNextStartedActivity();
        assertEquals("TECHNOLOGY", intent.getStringExtra("type"));
        assertEquals("http://money.cynovan.com/mobile/json/technology.json", intent.getStringExtra("url"));
        assertEquals("technology", intent.getStringExtra("rollup"));
        final SectionActivity section = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        // The container counts its header row, so only a count above one shows that feed items
        // arrived.
        await(() -> ((LinearLayout) section.findViewById(R.id.section1_container)).getChildCount() > 1);

        assertEquals("TECHNOLOGY", ((TextView) section.findViewById(R.id.category)).getText().toString());
        assertTrue(((TextView) section.findViewById(R.id.updated)).getText().toString().startsWith("Updated "));
        LinearLayout rows = (LinearLayout) section.findViewById(R.id.section1_container);
        // the header row, then the feed's three items
        assertEquals(4, rows.getChildCount());
        // Child 1 is the first feed item after the header, so the article opens at index 0: row
        // positions run one ahead of item indexes.
        rows.getChildAt(1).performClick();
        Intent opened = shadowOf(section).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("index", -1));
        assertEquals("technology", opened.getStringExtra("rollup"));
    }
}
