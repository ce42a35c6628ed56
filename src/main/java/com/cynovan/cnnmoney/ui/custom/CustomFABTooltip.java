/*
 * A floating action button that launches a coach-mark activity once, at its first layout pass
 * while its window is visible. When it is attached to a window, it checks a default
 * shared-preferences flag, which is read on phones only. If that flag allows a tooltip, it
 * registers a global layout listener. That listener calls showTooltip, which writes the button's
 * center and radius into a static bundle shared by all instances and starts the activity with it.
 * It then sets a per-instance flag and unregisters the listener. Detaching also unregisters the
 * listener.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.cynovan.cnnmoney.ui.activities.CoachMarkFeatureActivity;
import com.cynovan.cnnmoney.ui.interfaces.Tooltip;
import com.valdano.android.videoplayer.fullscreen.DeviceUtils;

public class CustomFABTooltip extends FloatingActionButton implements Tooltip {
    private static final String TAG = CustomFABTooltip.class.getSimpleName();
    private static final String FAB_TOOLTIP = "fab_tooltip";
    /**
     * Static, so every instance reads and writes the same bundle; position extras written by one
     * button remain in it for the next.
     */
    private static Bundle FABtoolTipBundle = new Bundle();
    /**
     * Per-instance latch: once cleared by showTooltip, this view never launches the activity
     * again, even if a layout callback arrives.
     */
    private boolean tFlag = true;

    static {
        FABtoolTipBundle.putString("tooltip_target", FAB_TOOLTIP);
    }

    /**
     * GlobalLayout Listener:: this allows to get view position upon completion of view layout
     */
    private ViewTreeObserver.OnGlobalLayoutListener GListener = new GLayoutListener();

    public CustomFABTooltip(Context context) {
        super(context);
    }

    public CustomFABTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFABTooltip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needToShowTooltip(FABtoolTipBundle)) {
            if (GListener == null)
                GListener = new GLayoutListener();
            // Registered only when a tooltip is due, because getLeft/getTop/getWidth are
            // meaningful only after layout.
            getViewTreeObserver().addOnGlobalLayoutListener(GListener);
        }
    }

    @Override
    public boolean needToShowTooltip(Bundle bundle) {
        boolean shown = false;
        // Tablets always get false, so no listener is registered there.
        if (!DeviceUtils.isTablet(getContext())) {
            // If the preference key is absent, getBoolean returns the default true, so the tooltip
            // counts as due until false is stored under that key.
            String _tip = bundle.getString("tooltip_target", FAB_TOOLTIP);
            shown = PreferenceManager
                    .getDefaultSharedPreferences(getContext())
                    .getBoolean(_tip, true);
        }
        return shown;
    }

    @Override
    public void showTooltip() {
        if (tFlag) {
            Log.e(TAG , " sill start intent for CoachMArks");
            // Integer arithmetic: left 100, top 400, size 56x56 gives X = 100 + 28 = 128, Y = 400
            // - 28 = 372 (half a height above the top), radius 28.
            FABtoolTipBundle.putFloat("FAB_Xpos", getLeft() + getWidth() / 2);
            FABtoolTipBundle.putFloat("FAB_Ypos", getTop() - getHeight() / 2);
            FABtoolTipBundle.putFloat("FAB_Radius", Math.max(getWidth() / 2, getHeight() / 2));
            Intent toolTipIntent = new Intent(getContext(), CoachMarkFeatureActivity.class);
            toolTipIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toolTipIntent.putExtras(FABtoolTipBundle);
            getContext().startActivity(toolTipIntent);
            // The latch is cleared before the listener is removed, so a layout callback that still
            // fires cannot start a second activity.
            tFlag = false;
            if(GListener != null) {
                getViewTreeObserver().removeOnGlobalLayoutListener(GListener);
                GListener = null;
            }
        }
    }

    private class GLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Layout passes while the window is hidden are ignored, so they do not use up the
            // one-time launch.
            if(getWindowVisibility() == VISIBLE) {
                showTooltip();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (GListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(GListener);
            GListener = null;
        }
    }
}
