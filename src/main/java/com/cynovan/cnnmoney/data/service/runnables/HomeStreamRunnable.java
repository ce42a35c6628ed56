package com.cynovan.cnnmoney.data.service.runnables;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.json.streams.StreamJSON;

/**
 * Stream runnable object that will fetch the home screen stream and cache its
 * objects in the local database
 */
public class HomeStreamRunnable extends StreamRunnable{

    //log tag
    private static final String TAG = HomeStreamRunnable.class.getSimpleName();
    //listener
    private CNNMoneyStreamConfiguration mListener;

    /**
     * The context for the base class is taken from the configuration, so the same object serves as
     * both database context and listener.
     */
    public HomeStreamRunnable(CNNMoneyStreamConfiguration c, String URL){
        super(c.getContext(), URL);
        mListener = c;
    }

    /**
     * DB insert/update values for the Home stream object
     * @param data
     */
    @Override
    public void cashToDB(StreamJSON data) {
        // The base class writes the stream rows first, so they are in the database before the
        // listener hears about the home stream.
        super.cashToDB(data);
        //save in prefs the home stream uid, there can be only one home stream
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mListener.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes asynchronously. A later call overwrites the single "home_uid" value.
        editor.putString("home_uid", data.getUid()).apply();
        //emit event for home stream received so listener can get needed information
        mListener.OnConfigureEvent(CNNMoneyStreamConfiguration.CONFIG_TYPE.homeStreamReceived);
        //release object for GC
        mListener = null;
    }

}
