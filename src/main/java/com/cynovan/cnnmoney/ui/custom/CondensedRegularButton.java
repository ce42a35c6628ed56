/*
 * Button that applies the application's regular display typeface in every constructor and can
 * resize its compound drawables.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;

public class CondensedRegularButton extends AppCompatButton {

	public CondensedRegularButton(Context context) {
		super(context);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
	}

	public CondensedRegularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
	}

	public CondensedRegularButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
	}

	/**
	 * Gives each compound drawable square bounds of size pixels from the origin, then sets the
	 * drawables again, because setCompoundDrawables draws them at their current bounds; null slots
	 * stay empty.
	 */
	public void scaleImage(int size) {
		// Any exception is swallowed, which can leave some drawables resized and others not.
		try {
			Drawable[] drawables = getCompoundDrawables();
			int length = drawables.length;
			for (int i = 0; i < length; ++i) {
				Drawable drawable = drawables[i];
				if (drawable != null) {
					drawable.setBounds(0, 0, size, size);
				}
			}
			setCompoundDrawables(drawables[0], drawables[1], drawables[2],
					drawables[3]);
		} catch (Exception e) {
		}
	}
}
