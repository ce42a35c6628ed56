/*
 * Gesture listener for the pinned player that turns taps and flings into synthetic clicks on the
 * supplied OnClickListener. Each click is carried by a throwaway View whose id names the action. A
 * confirmed single tap and an upward fling send the full-screen id, and a left-to-right or
 * downward fling sends the close id. Right-to-left flings are only logged.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynovan.cnnmoney.R;

public class PinnedVideoPlayerGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = PinnedVideoPlayerGestureDetector.class.getSimpleName();
    /**
     * Minimum travel in pixels along one axis, used with the minimum speed in pixels per second
     * below. A fling counts on an axis only when both are exceeded.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    View.OnClickListener mListener;
    Context mContext;

    public PinnedVideoPlayerGestureDetector(Context context, View.OnClickListener listener) {
        super();
        mListener = listener;
        mContext = context;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Log.d(TAG, "onSingleTapConfirmed: " + event.toString());
        toggleFullscreen();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // event1 may be null for some flings on some platform versions; such flings are ignored.
        if (event1 == null) {
            return false;
        }
        Log.d(TAG, "onFling: " + event1.toString());
        Log.d(TAG, "onFling: " + event2.toString());

        // The horizontal and vertical tests run independently, so one diagonal fling can fire two
        // actions. Example: moving 150 px right and 130 px up at 300 and 250 px/s sends close and
        // then full screen.
        if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Right to left
            Log.d(TAG, "onFling: RL");
        } else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Left to right
            Log.d(TAG, "onFling: LR");
            disablePinnedVideo();
        }

        if (event1.getY() - event2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Bottom to top
            Log.d(TAG, "onFling: BT");
            toggleFullscreen();
        } else if (event2.getY() - event1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Top to bottom
            Log.d(TAG, "onFling: TB");
            disablePinnedVideo();
        }

        // Returns false whatever was matched, so the fling is reported as not consumed.
        return false;
    }

    public void toggleFullscreen() {
        // The new View only carries the id into the listener's id handling and is never added to a
        // layout.
        View v = new View(mContext);
        v.setId(R.id.player_full_screen_button);
        mListener.onClick(v);
    }

    public void disablePinnedVideo() {
        View v = new View(mContext);
        v.setId(R.id.player_close_btn);
        mListener.onClick(v);
    }
}
