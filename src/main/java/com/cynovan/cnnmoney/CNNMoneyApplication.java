/*
 * Application subclass holding a flag that startApp sets to true and isStarted reads.
 */
package com.cynovan.cnnmoney;

import android.app.Application;

public class CNNMoneyApplication extends Application{
	
	private boolean started;

	public boolean isStarted() {
		return started;
	}

	public void startApp() {
		this.started = true;
	}
}
