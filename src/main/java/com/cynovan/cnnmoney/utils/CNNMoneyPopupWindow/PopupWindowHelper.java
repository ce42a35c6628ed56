package com.cynovan.cnnmoney.utils.CNNMoneyPopupWindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Builds and places the quick-action popups of the tracking activity.
 */
public class PopupWindowHelper {

    /**
     * A focusable popup with a transparent background, so a tap outside it dismisses it.
     */
    public static PopupWindow newBasicPopupWindow(Context context, int width, int height) {
        PopupWindow window = new PopupWindow(context);
        window.setWidth(width);
        window.setHeight(height);
        // Focusable so the back key and outside taps go to the popup rather than to the activity.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        return window;
    }

    /**
     * Shows the popup above the anchor, kept inside the screen. Used when the anchor is in the
     * lower half of the screen.
     */
    public static void showLikeQuickAction(PopupWindow window, View content, View anchor, WindowManager windowManager, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // The popup is not laid out yet, so its size comes from measuring the content with no
        // limits.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = content.getMeasuredWidth();
        int popupHeight = content.getMeasuredHeight();

        Point screen = new Point();
        windowManager.getDefaultDisplay().getSize(screen);

        // The left edge follows the anchor but is pulled back so the popup ends at the screen
        // edge, and it never goes below 0. For example, screen 1080, popup 400 and anchor left 900
        // give 680.
        int x = Math.max(0, Math.min(anchorRect.left + xOffset, screen.x - popupWidth));
        // The popup's bottom meets the anchor's top; near the top of the screen y is held at 0 and
        // the popup may cover the anchor.
        int y = Math.max(0, anchorRect.top - popupHeight + yOffset);

        // With NO_GRAVITY, x and y are the screen coordinates of the popup's top-left corner.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
