/*
 * Frame layout that, once given a nonzero width-to-height ratio, sets its height from the offered
 * width; with the default ratio of zero it measures like a plain FrameLayout.
 */
package com.valdano.android.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@Deprecated
public final class WideAspectRatioFrameLayout extends FrameLayout {

	private float videoAspectRatio;

	public WideAspectRatioFrameLayout(Context context) {
		super(context);
	}

	public WideAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float widthHeightRatio) {
		// Layout is requested only when the ratio changes, so setting the same value again costs
		// nothing.
		if (videoAspectRatio != widthHeightRatio) {
			videoAspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoAspectRatio != 0f) {
			// Uses the width from the current width measure spec; for example 1920 wide at ratio
			// 1.777 gives about 1080 high.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The cast truncates the height toward zero, and the width spec is passed on
			// unchanged.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / videoAspectRatio), MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
