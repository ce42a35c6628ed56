/*
 * Text view whose constructors set the application's static light display typeface, so instances
 * from XML and from code look the same.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;

public class CondensedLightTextView extends AppCompatTextView {

	
	public CondensedLightTextView(Context context) {
		super(context);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_LIGHT);
		
		
	}

	public CondensedLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_LIGHT);
		
		

	}

}
