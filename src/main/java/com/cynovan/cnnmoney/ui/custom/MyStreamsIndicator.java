/*
 * Image view that switches between a checked and an unchecked drawable through
 * setState(true/false).
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynovan.cnnmoney.R;

/*
 * This is a view for displaying the stream ribbon indicator.
 */
public class MyStreamsIndicator extends AppCompatImageView {

    /**
     * Both drawables are loaded once per instance during field initialization, before any
     * constructor body runs, and are reused on every setState call. The null theme loads them
     * without a theme.
     */
    Drawable selected = ResourcesCompat.getDrawable(getResources(), R.drawable.check_on, null);
    Drawable notSelected = ResourcesCompat.getDrawable(getResources(), R.drawable.check_off, null);

    public MyStreamsIndicator(Context context) {
        super(context);
    }

    public MyStreamsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyStreamsIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setState(boolean on) {
        if (on) {
            setImageDrawable(selected);
         } else {
            setImageDrawable(notSelected);
        }
    }
}
