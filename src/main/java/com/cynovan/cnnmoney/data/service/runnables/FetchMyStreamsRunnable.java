/*
 * Requests the saved streams for the given id from url and, when a JSON object comes back, logs it
 * and passes it to cacheToDbAndPrefs. That method parses the object into MyStreamsJSON and checks
 * it with isValid, and a null response ends run with no further work.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.Context;
import android.util.Log;

import com.cynovan.cnnmoney.data.json.streams.MyStreamsJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import org.json.JSONObject;

/**
 * This class will fetch saved streams from server
 * 
 */
public class FetchMyStreamsRunnable implements Runnable {
	
	private String id, url;
	private Context mContext;
	private final static String TAG = FetchMyStreamsRunnable.class.getSimpleName();
	
	public FetchMyStreamsRunnable(Context cntx, String id, String url){
		this.mContext = cntx;
		this.url = url;
		this.id = id;
	}

	@Override
	public void run() {
        JSONObject json = CNNMoneyHttpUtils.fetchMyStreamsWithParams(id, url);
        if(json != null){
        	Log.d("TAG", " my streams object: " + json.toString() );
        	cacheToDbAndPrefs(mContext,json);
        }
	}

	private void cacheToDbAndPrefs(Context cntx, JSONObject data) {

		MyStreamsJSON _js = new MyStreamsJSON(data);
		
		if (_js.isValid()) {
			
		}
	}
}
