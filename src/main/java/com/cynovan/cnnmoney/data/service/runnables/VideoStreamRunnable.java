package com.cynovan.cnnmoney.data.service.runnables;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.json.streams.StreamJSON;

/**
 * This class represents a runnable that will be used to fetch
 * the video stream and cache it to the DB.
 */
public class VideoStreamRunnable extends StreamRunnable{

  /**
   * Unused in the shown code.
   */
  private static final String TAG = VideoStreamRunnable.class.getSimpleName();

  /**
   * Set by the constructor and cleared after the first cashToDB call, so one instance handles one
   * fetch.
   */
  private CNNMoneyStreamConfiguration mListener;

  public VideoStreamRunnable( CNNMoneyStreamConfiguration conf, String URL) {
    super(conf.getContext(), URL);
    mListener = conf;
  }

  @Override
  public void cashToDB( StreamJSON data) {
    super.cashToDB(data);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mListener.getContext()).edit();
    editor.putString("cnnmoney_video_uid", data.getUid()).apply();
    mListener.OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE.videoStreamReceived);
    // Releases the configuration so it is no longer held once the event is delivered.
    mListener = null;
  }

}
