/*
 * Builds the markets screen through its full lifecycle and waits, with the inherited await, until
 * the top banner is shown and filled. It then taps the banner and checks that the web screen is
 * started with the banner's click address. The address is checked twice: once as the view keeps
 * it, and once as the started intent carries it.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class AdViewTest extends OldUiTestBase {

    @Test
    public void bannerFromTheAdXmlShowsAndOpensItsClickUrl() {
        final MarketsActivity markets = Robolectric.buildActivity(MarketsActivity.class).setup().get();
        final AdView ad = (AdView) markets.findViewById(R.id.ad_top);
        // Both conditions are required. Visibility alone does not show that a bitmap has been set,
        // and the click URL is read only after the banner has been filled.
        await(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://ads.adserver.example/click?ad=top_banner", ad.getClickUrl());

        ad.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow. The address travels in the "url" extra.
        Intent web = shadowOf(markets).getNextStartedActivity();
        assertEquals("com.cynovan.cnnmoney.ui.activities.WebKitActivity", web.getComponent().getClassName());
        assertEquals("http://ads.adserver.example/click?ad=top_banner", web.getStringExtra("url"));
    }
}
