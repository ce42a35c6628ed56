package com.valdano.android.videoplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valdano.android.videoplayer.R;

/**
 * A FrameLayout that sizes itself to the video's width/height ratio inside the space it is given.
 * The resize mode (attr resize_mode) picks how: fit inside, keep the width, keep the height, or
 * fill the space and ignore the ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;

    /**
     * A view ratio within 1% of the video's is left as it is, so that rounding does not cause a
     * second measure pass.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private float videoAspectRatio;
    private int resizeMode;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resizeMode = RESIZE_MODE_FIT;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, 0, 0);
            try {
                // A missing attribute keeps fit. The array is recycled in finally, so it is
                // returned even if reading throws.
                resizeMode = a.getInt(R.styleable.AspectRatioFrameLayout_resize_mode, RESIZE_MODE_FIT);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Callers divide by a height that may be 0: a ratio that is 0, infinite or NaN turns the
     * sizing off.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // An equal value skips the relayout. NaN never equals itself, so setting NaN always
        // requests one.
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // !(ratio > 0) also catches NaN, which fails every comparison.
        if (resizeMode == RESIZE_MODE_FILL || !(videoAspectRatio > 0) || Float.isInfinite(videoAspectRatio)) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With a side of 0 the view's ratio cannot be computed.
        if (width == 0 || height == 0) {
            return;
        }
        // Positive when the video is wider than the view. A 16:9 video (1.778) in 1000x1000 gives
        // 0.778, so fit sets the height to 562.
        float deformation = videoAspectRatio / ((float) width / height) - 1;
        if (Math.abs(deformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return;
        }
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                // The cast truncates, so a side may come out one pixel short.
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * videoAspectRatio);
                break;
            // Any mode value not listed above is treated as fit.
            default:
                // Fit: shrink the side that is too long for the ratio.
                if (deformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {
                    width = (int) (height * videoAspectRatio);
                }
                break;
        }
        // Measures again with exact specs so that the children are laid out inside the new size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
