package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that does not scroll and takes the full height of its rows, for use inside a ScrollView.
 */
public class CNNMoneyGridView extends GridView {

    public CNNMoneyGridView(Context context) {
        super(context);
    }

    public CNNMoneyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CNNMoneyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
