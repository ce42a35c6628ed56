/*
 * Callback that delivers updated market data whenever that data changes.
 */
package com.cynovan.cnnmoney.ui.interfaces;

import com.cynovan.cnnmoney.utils.MStreamMarketUtil.MarketDataObject;

public interface OnMarketDataAvailable {
	public void OnMarketDataChanged(MarketDataObject marketData);
}
