/*
 * Drives the article reader, which is started with a feed address, an index into that feed and a
 * rollup name. Each test builds the activity with setup and waits until the progress spinner is
 * gone before reading the page. The tests then check the text and text size of the first story and
 * its related-story link, the video page and play button of the second entry, and the no-article
 * view shown when the feed cannot be loaded.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
public class ArticleActivityTest extends OldUiTestBase {

    @Test
    public void readerUsesTheTextSizeAndOpensRelatedStories() {
        // commit writes synchronously, so the stored size is in place before the activity is built
        // below. The setting is kept as a string, not as a number.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("text_size", "27").commit();
        // Index 0 selects the first story of the feed. The video test uses index 1 for the second
        // entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("feed", "http://money.cynovan.com/mobile/json/technology.json")
                .putExtra("index", 0).putExtra("rollup", "technology");
        final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Loading is awaited rather than assumed. The spinner going away is the signal every test
        // uses, whether the feed loaded or failed.
        await(() -> article.findViewById(R.id.progress).getVisibility() == View.GONE);

        View page = article.findViewById(R.id.flipper);
        TextView content1 = (TextView) page.findViewById(R.id.content1);
        assertEquals("Chip shortage eases as new plants come online",
                ((TextView) page.findViewById(R.id.headline)).getText().toString());
        String byline = ((TextView) page.findViewById(R.id.author)).getText().toString();
        assertTrue(byline, byline.startsWith("By Priya Raman "));
        assertEquals("SAN FRANCISCO (CNNMoney) -- Lead times for common chips have fallen for the third month in a row."
                + "\n\nPhone and laptop makers say supply is back to normal.", content1.getText().toString());
        // The preference is in sp, so the expected pixel size converts 27 sp with the display
        // metrics. At a scaled density of 1.0 that is 27 px, and the 0.01 delta absorbs float
        // rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 27,
                article.getResources().getDisplayMetrics()), content1.getTextSize(), 0.01f);

        // Exactly one related-story row is expected for this article. Tapping it must open another
        // reader, not a web page.
        LinearLayout related = (LinearLayout) page.findViewById(R.id.related_container);
        assertEquals(View.VISIBLE, related.getVisibility());
        assertEquals(1, related.getChildCount());
        related.getChildAt(0).performClick();
        Intent opened = shadowOf(article).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The related story is handed over by its own json address in the "url" extra, not as a
        // feed plus an index.
        assertEquals("http://money.cynovan.com/mobile/json/2026/12/10/technology/search-engine-update.json",
                opened.getStringExtra("url"));
    }

    @Test
    public void pagerOpenedOnAVideoShowsItsPageAndPlaysIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("feed", "http://money.cynovan.com/mobile/json/technology.json")
                .putExtra("index", 1).putExtra("rollup", "technology");
        final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        await(() -> article.findViewById(R.id.progress).getVisibility() == View.GONE);

        // When opened at index 1, the flipper's current view must already be the video page, so
        // the test does no flipping.
        ViewFlipper flipper = (ViewFlipper) article.findViewById(R.id.flipper);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        View page = flipper.getCurrentView();
        assertEquals("Hands on with the newest phones",
                ((TextView) page.findViewById(R.id.headline)).getText().toString());
        View play = page.findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Only the title passed to the player screen is checked, not the video address.
        Intent opened = shadowOf(article).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Hands on with the newest phones", opened.getStringExtra("title"));
    }

    @Test
    public void aFeedThatFailsShowsNoArticleInPlaceOfTheSpinner() {
        // A feed address with no data behind it drives the failure path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("feed", "http://money.cynovan.com/mobile/json/nosuchfeed.json")
                .putExtra("index", 0).putExtra("rollup", "technology");
        final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        await(() -> article.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The no-article view sits inside the flipper and is made visible in place of the content
        // once loading ends.
        assertEquals(View.VISIBLE, article.findViewById(R.id.flipper).findViewById(R.id.noarticle).getVisibility());
    }
}
