package com.cynovan.cnnmoney.utils.PageTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides out; the incoming page fades in and grows from 75% in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Position is in page widths: 0 is centered, -1 fully to the left, 1 fully to the right.
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Counter the default slide so the page stays in place while it grows.
            page.setTranslationX(page.getWidth() * -position);
            // At 0.5 the alpha is 0.5 and the scale 0.875; at 1 the page is invisible at 75%.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
