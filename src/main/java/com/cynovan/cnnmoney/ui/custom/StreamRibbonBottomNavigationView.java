/*
 * Bottom bar that inflates the ribbon container, fills it with a MyStreamsRibbonFragment once
 * attached, and shows or hides itself through the BottomNavigationBehavior in its
 * CoordinatorLayout params. setEnabled is the entry point: it counts the ribbon streams from the
 * hosting activity and, when there are none, forces the behavior off and collapses the bar. show
 * and hide both resize the view and slide it. show gives way to hide while the behavior reports
 * the toolbar hidden.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.activities.CNNMoneyStreamBaseDrawerActivity;
import com.cynovan.cnnmoney.behavior.BottomNavigationBehavior;
import com.cynovan.cnnmoney.ui.fragments.MyStreamsRibbonFragment;

/**
 * Custom bottom navigation widget supporting CNN stream ribbon.
 */
public class StreamRibbonBottomNavigationView extends LinearLayout {

    private static final String TAG = StreamRibbonBottomNavigationView.class.getSimpleName();
    private static final String FRAGMENT_TAG = "stream_ribbon";

    public StreamRibbonBottomNavigationView(Context context) {
        this(context, null);
    }

    public StreamRibbonBottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamRibbonBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        Context context = getContext();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView gives
        // it this LinearLayout's default params.
        LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.stream_ribbon_container, null);
        addView(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach. Because the transaction uses replace on R.id.container under the
        // same tag, a reattach swaps in a new fragment instead of stacking another one.
        addFragment();
    }

    /**
     * Requires the view's context to be a CNNMoneyBaseTrackingActivity; any other context fails
     * the cast.
     */
    private void addFragment() {
        ((CNNMoneyBaseTrackingActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyStreamsRibbonFragment.newInstance(), FRAGMENT_TAG).commit();
    }

    private void show() {
        // set height to AUTO
        if (!getBehavior().isToolbarHidden()) {
            // Width and height are restored before the slide-up, which undoes the zero size set by
            // hide.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
            BottomNavigationBehavior.slideUp(this, 100);
        } else {
            hide();
        }
    }

    private void hide() {
        BottomNavigationBehavior.slideDown(this, 0);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Zero width and height make the bar take no space after sliding down, rather than only
        // moving out of view.
        params.height = 0;
        params.width = 0;
        setLayoutParams(params);
    }

    /**
     * Enables or disables the scroll behavior and shows or hides the ribbon accordingly.
     */
    @Override
    public void setEnabled(boolean enable) {
        //Show the Stream Ribbon only if there is at least 1 stream to display.
        int myRibbonCnt = ((CNNMoneyStreamBaseDrawerActivity) getContext()).getmMyStreamsHelper().fetchMyListAsCardsForMyRibbon().length;

        // The count comes from the hosting CNNMoneyStreamBaseDrawerActivity, so this cast also
        // requires that activity. With zero streams the enable argument is ignored: the behavior
        // is switched off and the bar is collapsed.
        if (myRibbonCnt > 0) {
            getBehavior().setEnabled(enable);
            if (enable) {
                show();
            } else {
                hide();
            }
        } else {
            getBehavior().setEnabled(false);
            hide();
        }
    }

    /**
     * Both helpers assume the view sits in a CoordinatorLayout whose behavior is a
     * BottomNavigationBehavior; otherwise the casts fail.
     */
    private CoordinatorLayout.LayoutParams getParams() {
        return (CoordinatorLayout.LayoutParams) getLayoutParams();
    }

    private BottomNavigationBehavior getBehavior() {
        return (BottomNavigationBehavior) getParams().getBehavior();
    }
}
