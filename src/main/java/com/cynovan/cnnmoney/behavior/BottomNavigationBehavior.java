/*
 * Drives a bottom navigation view inside a CoordinatorLayout from the position of an AppBarLayout.
 * On each app bar change it records the bar's y and height, then shows, hides or collapses the
 * navigation view, depending on whether the bar is scrolled off (y below zero) and on the enabled
 * flag. onLayoutChild records the view's height, which decides whether a slide runs instantly or
 * animates.
 */
package com.cynovan.cnnmoney.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.ui.custom.StreamRibbonBottomNavigationView;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<StreamRibbonBottomNavigationView> {

    private static final String TAG = BottomNavigationBehavior.class.getSimpleName();
    public static final int DURATION = 100;
    private boolean mEnable = true;
    /**
     * It is -1 until the first layout; while it stays zero or below, those slides run with zero
     * duration so the view jumps into place.
     */
    private int mHeight = -1;
    /**
     * Public and rewritten on every app bar change; isToolbarHidden reads the stored y.
     */
    public float dependencyY;
    public float dependencyHeight;

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, StreamRibbonBottomNavigationView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, StreamRibbonBottomNavigationView child, View dependency) {
        boolean result = false;
        if (dependency instanceof AppBarLayout) {
            dependencyY = dependency.getY();
            dependencyHeight = dependency.getHeight();
            // A y of zero or more means the app bar is at least partly on screen.
            if (dependencyY >= 0) {
                if (mEnable) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(params);
                    // Before a measured layout mHeight is -1 or 0, so the duration is 0 and the
                    // view appears at once; after that it animates over 100 ms.
                    slideUp(child, mHeight <= 0 ? 0 : DURATION);
                } else {
                    // When disabled, it collapses to zero size so it takes no room, then fades
                    // out.
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = 0;
                    params.width = 0;
                    child.setLayoutParams(params);
                    slideDown(child, (mHeight <= 0 ? 0 : DURATION));
                }

            } else {
                // When the bar is scrolled away, the view keeps its normal size but slides down
                // out of sight.
                if (mEnable) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(params);
                    slideDown(child, DURATION);
                } else {
                    // When disabled with the bar off screen, it only collapses and starts no
                    // animation.
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = 0;
                    params.width = 0;
                    child.setLayoutParams(params);
                }
            }

            result = true;
        }
        return result;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, StreamRibbonBottomNavigationView child, int layoutDirection) {
        // Read before the parent lays the child out, so this is the height from the previous
        // layout and is 0 on the first pass.
        mHeight = child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public boolean isToolbarHidden(){
        return ((dependencyY < 0) ? true : false);
    }

    /**
     * Takes effect only on the next app bar change; it does not move the view by itself.
     */
    public void setEnabled(boolean enable) {
        mEnable = enable;
    }

    public static void slideUp(View child, int duration) {
        child.clearAnimation();;
        child.animate().translationY(0).alpha(1).setDuration(duration);
    }

    public static void slideDown(View child, int duration) {
        child.clearAnimation();
        // Moves by the view's own height, so a collapsed view of height 0 only fades.
        child.animate().translationY(child.getHeight()).alpha(0).setDuration(duration);
    }

}
