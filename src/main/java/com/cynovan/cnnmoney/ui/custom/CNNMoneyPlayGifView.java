/*
 * Image view that sends every resource it is given through Glide instead of setting it directly,
 * so a GIF resource animates.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * Image view that plays an animated GIF resource, or shows a still image.
 */
public class CNNMoneyPlayGifView extends AppCompatImageView {

    public CNNMoneyPlayGifView(Context context) {
        super(context);
    }

    public CNNMoneyPlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CNNMoneyPlayGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Glide decodes the resource as a GIF; if that fails, as for a still image, the error
        // fallback shows the same resource as a plain drawable.
        Glide.with(getContext()).load(resId).asGif().error(resId).into(this);
    }
}
