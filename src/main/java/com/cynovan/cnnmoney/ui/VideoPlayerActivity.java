/*
 * Plays one video by URL in a VideoView, picking the larger file on Wi-Fi and the smaller one
 * otherwise. currentPosition carries the playback point in milliseconds across onPause, onResume
 * and activity recreation, so startVideo seeks there before playing. A broadcast receiver tracks
 * screen-off and unlock, and the screenOn flag is saved to default SharedPreferences; while it is
 * false, onResume does not start playback. Completion, or an error that falls through to
 * completion, stops the video and finishes the activity, and analytics events mark each start and
 * stop.
 */
package com.cynovan.cnnmoney.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String LOG_TAG = "CNNMoney";
	private VideoView videoView;
	private String videoUrl;
	private int currentPosition = 0;
	private MediaController mediaController;
	/**
	 * Read from preferences in onCreate, so a screen-off recorded earlier also holds back playback
	 * in a new instance until unlock.
	 */
	private boolean screenOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("currentPosition", 0);
		}
		screenOn = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("screenOn", true);
		// Three actions are registered, but onReceive acts only on screen-off and user-present;
		// the receiver is unregistered in onDestroy.
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		
		Toast.makeText(this, "Loading video...",
				Toast.LENGTH_LONG).show();
		
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // Wi-Fi gets the "_ios_840.mp4" file; any other network, or no active network, gets
        // "_ios_440.mp4". An "url" extra of "abc" on mobile data gives ".../abc_ios_440.mp4".
        if (info != null && "WIFI".equals(info.getTypeName())) {
			videoUrl = "http://ht3.cdn.valdano.com/money/big/" + getIntent().getStringExtra("url") + "_ios_840.mp4";
		} else {
			videoUrl = "http://ht3.cdn.valdano.com/money/big/" + getIntent().getStringExtra("url") + "_ios_440.mp4";
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(Utils.getUserAgent(this, false));
		
		videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(videoUrl);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
	    videoView.setOnErrorListener(this);
	    videoView.requestFocus();
	}
	
	/**
	 * Seeks to the saved position before start, so a video paused at 42000 ms resumes there. It is
	 * called from onResume when screenOn is true and on unlock.
	 */
	private void startVideo() {
		if (videoView != null) {
			Toast.makeText(VideoPlayerActivity.this, "Loading video...",
					Toast.LENGTH_LONG).show();
			Log.i(LOG_TAG, "playing video " + videoUrl + ", currentPosition = " + currentPosition);
			videoView.seekTo(currentPosition);
			videoView.start();
			
			TallavexHelper.onEvent("BGO_APP_VIDEO_START",
					getIntent().getStringExtra("title"), null, "News",
					getIntent().getStringExtra("section"), "CNNMoney", "video");
		}
	}
	
	/**
	 * Playback is stopped only if it is running, any exception is ignored, and the stop event is
	 * logged either way.
	 */
	private void stopVideo() {
		if (videoView != null) {
			try {
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}
			} catch (Exception ex) {
				
			}
			
			TallavexHelper.onEvent("BGO_APP_VIDEO_STOP",
					getIntent().getStringExtra("title"), null, "News",
					getIntent().getStringExtra("section"), "CNNMoney", "video");
		} 
	}
	
	/**
	 * Clearing videoView makes the later onDestroy and onPause calls skip the player.
	 */
	public void onCompletion(MediaPlayer mp) {
		stopVideo();
		videoView = null;
		finish();
	}
	
	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "onResume " + this);
		super.onResume();
		if (screenOn) {
		startVideo();
		}
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause " + this);
		super.onPause();
		// The position is read before stopPlayback, because the next startVideo seeks to it.
		if (videoView != null) {
			currentPosition = videoView.getCurrentPosition();
			videoView.pause();
			videoView.stopPlayback();
			
			TallavexHelper.onEvent("BGO_APP_VIDEO_STOP",
					getIntent().getStringExtra("title"), null, "News",
					getIntent().getStringExtra("section"), "CNNMoney", "video");
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy " + this);
		stopVideo();
		videoView = null;
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Returning false lets MediaPlayer go on to call the completion listener, so after the toast
	 * onCompletion closes the activity.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "Unable to play video.",
				Toast.LENGTH_LONG).show();
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While paused, the value stored in onPause is kept rather than read again from the
		// stopped view.
		if (videoView != null && videoView.isPlaying()){
			currentPosition = videoView.getCurrentPosition();
		}
		outState.putInt("currentPosition", currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentPosition = savedInstanceState.getInt("currentPosition");
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Screen-off only records the flag, so onResume will not restart playback; unlock sets
			// it back to true and starts the video directly.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				screenOn = false;
				saveScreenOn();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				screenOn = true;
				saveScreenOn();
				startVideo();
			}
		}
	};
	
	/**
	 * commit writes synchronously, so the flag is stored before the next onCreate reads it.
	 */
	private void saveScreenOn() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("screenOn", screenOn);
		editor.commit();
	}
}
