package com.cynovan.cnnmoney.behavior;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps a view above a Snackbar or bottom navigation bar by lifting it as the dependency appears.
 */
public class PinnedViewBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Neither DELAY nor mIsAnimatingOut is read by any method in this class.
     */
    private static final int DELAY = 1500;

    private boolean mIsAnimatingOut = false;

    /**
     * Empty constructor
     *
     * @param cntx Context
     */
    public PinnedViewBehavior(Context cntx) {

    }

    /**
     * Constructor used when the behavior is instantiated from xml
     *
     * @param cntx Context
     * @param attr Layout's attributes
     */
    public PinnedViewBehavior(Context cntx, AttributeSet attr) {

    }

    /**
     * @param parent     The CoordinatorLayout parent of the view this Behavior is
     *                   associated with.
     * @param child      The child view that this Behavior is associated with.
     * @param dependency The dependency that should be checked.
     * @return True if the associated view has a dependency on the dependency view
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only these two dependency types trigger onDependentViewChanged.
        return dependency instanceof Snackbar.SnackbarLayout
                || dependency instanceof BottomNavigationView;
    }

    /**
     * Respond to a change in a child's dependent view
     *
     * @param parent     The CoordinatorLayout parent of the view this Behavior is
     *                   associated with.
     * @param child      the child view of the CoordinatorLayout this Behavior is associated
     *                   with.
     * @param dependency the dependent view that has changed.
     * @return True if the associated view's layout changed, false otherwise
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          View child,
                                          View dependency) {
        // Offset is translation minus height, clamped to at most 0: a bar 56 tall at rest lifts
        // the child by 56, and half slid out (28) lifts it by 28. The child is never pushed down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

}
