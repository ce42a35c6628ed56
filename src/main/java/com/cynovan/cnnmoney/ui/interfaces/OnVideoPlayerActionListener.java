/*
 * Callback for video player events keyed by video ID. The action argument takes one of the integer
 * codes below, and extra carries data specific to that action.
 */
package com.cynovan.cnnmoney.ui.interfaces;

public interface OnVideoPlayerActionListener {
    public int ACTION_ACTIVE = 0;
    public int ACTION_INACTIVE = 1;
    public int ACTION_START = 2;
    public int ACTION_RESUME = 3;
    public int ACTION_DESTROY = 4;
    public int ACTION_FULLY_VISIBLE = 5;
    public int ACTION_PARTIALLY_VISIBLE = 6;
    public int ACTION_LOST_VISIBLE = 7;
    public int ACTION_PINNED = 8;

    void onVideoPlayerAction(String videoID, int action, Object extra);
}
