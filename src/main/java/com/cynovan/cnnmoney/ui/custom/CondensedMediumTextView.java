/*
 * Text view whose constructors set the application's static medium display typeface, so instances
 * from XML and from code look the same.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;

public class CondensedMediumTextView extends AppCompatTextView {

	
	public CondensedMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_MEDIUM);
		
		
	}

	public CondensedMediumTextView(Context context) {
		super(context);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_MEDIUM);
		
		

	}

}
