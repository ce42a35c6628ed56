/*
 * TabLayout that, in scrollable mode, stretches its tabs to fill the width whenever their natural
 * widths fit, sharing the space in proportion to each tab's width. It measures normally, then
 * measures each tab unconstrained to find its natural width. It then sets fixed widths on the tab
 * strip's children and measures again so the new widths take effect.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StretchingTabLayout extends TabLayout {

    private static final String TAG = StretchingTabLayout.class.getSimpleName();

    public StretchingTabLayout(Context context) { super(context); }
    public StretchingTabLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public StretchingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getTabMode() == MODE_SCROLLABLE) {
            // An UNSPECIFIED width spec lets each tab report its natural width.
            final int specSidePadding = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int largerTabWidth = 0;
            int totalWidthOfTabs = 0;
            // Child 0 is treated as the strip holding one view per tab.
            ViewGroup tabLayout = (ViewGroup) getChildAt(0);
            int[] tabWidths = new int[tabLayout.getChildCount()];

            for (int i = 0, count = tabLayout.getChildCount(); i < count; i++) {
                View tabView = tabLayout.getChildAt(i);

                // Measure the tab view
                tabView.measure(specSidePadding, heightMeasureSpec);

                tabWidths[i] = tabView.getMeasuredWidth();
                largerTabWidth = Math.max(largerTabWidth, tabWidths[i]);
                totalWidthOfTabs += tabWidths[i];
            }

            // Stretching happens only when all tabs fit. A positive largest width also keeps the
            // total above zero for the division below.
            if (largerTabWidth > 0 && totalWidthOfTabs <= getMeasuredWidth()) {
                Log.d(TAG, "resize tabs to fill area");

                for (int i = 0; i < tabLayout.getChildCount(); i++) {
                    // Example: a width of 600 and tabs of 100, 150 and 50 (total 300) give 200,
                    // 300 and 100. Integer division rounds down, so the sum can fall a few pixels
                    // short of the width.
                    int percentScaledTabWidth = getMeasuredWidth() * tabWidths[i] / totalWidthOfTabs;
                    View tabView = tabLayout.getChildAt(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    lp.width = percentScaledTabWidth;
                    // Weight 0 makes the fixed width the only size the LinearLayout gives the tab.
                    lp.weight = 0;
                }

                // A second pass applies the new widths. When the tabs do not fit, the first pass
                // stands and widths set by an earlier stretch are left as they were.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

}
