/*
 * Contract for showing a tooltip, with a check that takes the saved instance state to decide
 * whether the tooltip should appear.
 */
package com.cynovan.cnnmoney.ui.interfaces;

import android.os.Bundle;

public interface Tooltip {
	void showTooltip();

	boolean needToShowTooltip(Bundle savedInstanceState);
}
