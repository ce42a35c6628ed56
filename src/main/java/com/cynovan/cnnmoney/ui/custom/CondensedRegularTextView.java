/*
 * A text view that sets the application's shared regular condensed display typeface in both
 * constructors, so the font applies whether the view is inflated from XML with attributes or
 * created in code.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;

/***
 * Custom Text View with Regular Condensed Font
 */
public class CondensedRegularTextView extends AppCompatTextView {

    public CondensedRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
    }

    public CondensedRegularTextView(Context context) {
        super(context);
        setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
    }
}
