/*
 * Callback that receives a configuration event identified by its configuration type.
 */
package com.cynovan.cnnmoney.ui.interfaces;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;

public interface OnConfigureEventListener {
	public void OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE fragTitleName);
}
