/*
 * Callback that asks the implementer to switch its layout into tablet landscape mode.
 */
package com.cynovan.cnnmoney.ui.interfaces;

public interface OnFragmentLandscapeTablet {
	public void setUpTabletLanscapeMode();
}
