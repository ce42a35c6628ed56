package com.cynovan.cnnmoney.data.service.runnables;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.json.streams.StreamJSON;

/**
 * This class represents a runnable that will be used to fetch
 * the wallet stream and cache it to the DB.
 */
public class WalletStreamRunnable extends StreamRunnable {

  /**
   * Unused in the shown code.
   */
  private static final String TAG = WalletStreamRunnable.class.getSimpleName();

  /**
   * Set by the constructor and cleared after the first cashToDB call, so one instance handles one
   * fetch.
   */
  private CNNMoneyStreamConfiguration mListener;

  public WalletStreamRunnable( CNNMoneyStreamConfiguration conf, String URL) {
    super(conf.getContext(), URL);
    mListener = conf;
  }

  @Override
  public void cashToDB( StreamJSON data) {
    super.cashToDB(data);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mListener.getContext()).edit();
    editor.putString( "wallet_uid", data.getUid()).apply();
    mListener.OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE.walletStreamReceived);
    // Releases the configuration so it is no longer held once the event is delivered.
    mListener = null;
  }

}
