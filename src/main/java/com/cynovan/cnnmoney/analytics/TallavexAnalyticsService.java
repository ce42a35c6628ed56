/*
 * Keeps an analytics session alive in a background service. onCreate configures TallavexAgent,
 * opens a session and starts a TimerTask loop, and onDestroy ends the session and cancels that
 * loop. Clients start and bind the service through startTallavex, and onBind, onUnbind and
 * onRebind set the shared haveClients flag. The loop reads that flag about once a second. It posts
 * queued events each time the 15-minute deadline passes, and when no client has been bound for 60
 * seconds it calls stopSelf with the last start id.
 */
package com.cynovan.cnnmoney.analytics;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tallavex.android.TallavexAgent;

import java.util.UUID;

/**
 * Starts on the first startTallavex call or bind, posts queued events every 15 minutes, and stops
 * itself once no client has been bound for about 60 seconds.
 */
public class TallavexAnalyticsService extends Service {
	private static final String LOG_TAG = "CNNMoney";
	
	/**
	 * Interval between periodic postEvents calls, 900000 ms.
	 */
	private static final long POST_TIMEOUT = 15 * 60 * 1000;
	/**
	 * Pause per loop pass, so both deadlines are checked about once a second.
	 */
	private static final long SLEEP_TIMEOUT = 1 * 1000;
	/**
	 * Grace period with no bound client before the loop stops the service.
	 */
	private static final long SERVICE_TIMEOUT = 60 * 1000;
	
	/**
	 * Latest id from onStartCommand; stopSelf(lastStartId) stops the service only if no newer
	 * start request has arrived since.
	 */
	private int lastStartId = -1;
	/**
	 * Shared by every caller, so only one binding through this connection is tracked at a time;
	 * stopTallavex unbinds it.
	 */
	private static TallavexServiceConnection conn = new TallavexServiceConnection();
	/**
	 * Both calls are needed: the start keeps the service running after an unbind, and the binding
	 * is what sets haveClients.
	 */
	public static void startTallavex(Context context) {
		Intent intent = new Intent(context, TallavexAnalyticsService.class);
		context.startService(intent);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE); 
	}
	
	/**
	 * Unbinding does not stop the service directly; the timer loop sees haveClients is false and
	 * stops it once SERVICE_TIMEOUT runs out.
	 */
	public static void stopTallavex(Context context) {
		context.unbindService(conn);
	}
	
	/**
	 * Set by the binder callbacks and read by the TimerTask loop to either refresh the idle
	 * deadline or let it run out.
	 */
	private boolean haveClients = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d(LOG_TAG, "Tallavex starting service");
		Context ctx = this;
		setupTallavexConfiguration(ctx);
		TallavexAgent.onStartSession(ctx, "111888357");
		Log.d(LOG_TAG, "Tallavex posting events on startup");
		timer = new TimerTask();
		// On the pool: the loop runs as long as the service, and on the serial executor it would
		// hold back every other AsyncTask of the process (push notifications among them).
		timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "Tallavex stopping service");
		TallavexAgent.onEndSession(this);
		
		if (timer != null) {
			timer.cancel(true);
			timer = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Applies settings only while the agent's application type is null or empty, so a second
	 * service start does not reapply them. If the package lookup fails, only the version is
	 * skipped.
	 */
	private void setupTallavexConfiguration(Context ctx) {
		String appType = TallavexAgent.getApplicationType();
		
		if (appType == null || appType.length() == 0) {
			PackageInfo info = null;
			try {
				info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),  0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			TallavexAgent.setApplicationChannel("AndroidMarket");
			TallavexAgent.setApplicationType("CNNMoney for Android");
			
			if (info != null)
				TallavexAgent.setApplicationVersion(info.versionName);
			
			TallavexAgent.setUserId(getOrGenerateTallavexUUID());
			TallavexAgent.setLogEnabled(true);
			TallavexAgent.setUseOfflineStorage(true);
		}
	}

	/**
	 * The first call stores a random UUID in default shared preferences and later calls read it
	 * back, so the id stays the same across service restarts.
	 */
	private String getOrGenerateTallavexUUID() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String tallavexUserId = prefs.getString("tallavex_user_id", null);
		
		if (tallavexUserId == null) { 
			tallavexUserId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is handed to the agent.
			prefs.edit().putString("tallavex_user_id", tallavexUserId).commit();
		}
			
		return tallavexUserId;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// With START_NOT_STICKY, the system does not recreate the service by itself after the
		// process is killed.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		haveClients = true;
		return new Binder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		haveClients = false;
		// Returning true makes the system call onRebind when a client binds again, which sets
		// haveClients back to true.
		return true;
	}
	
	@Override
	public void onRebind(Intent intent) {
		haveClients = true;
	}
	

	/**
	 * Both deadlines are absolute wall-clock times, first set in the constructor when onCreate
	 * builds the task.
	 */
	final class TimerTask extends AsyncTask<Void, Void, Void> 
	{	
		private long postTimeout;
		private long serviceTimeout;
		private boolean serviceActive;
		
		public TimerTask() {
			serviceActive = true;
			postTimeout = System.currentTimeMillis() + POST_TIMEOUT;
			serviceTimeout = System.currentTimeMillis() + SERVICE_TIMEOUT;
		}
		
		@Override
		protected Void doInBackground(Void... parms) {
			// The loop ends when the idle deadline runs out or when onDestroy cancels the task; an
			// interrupt from cancel(true) only cuts the sleep short.
			while (serviceActive && !isCancelled()) {
				try {
					Thread.sleep(SLEEP_TIMEOUT);
				} catch (InterruptedException e) { }	
			
				long currentTime = System.currentTimeMillis();
				
				// Example: with the task created at t=0, the first post happens on the first pass
				// after t=900000, and the next deadline is that pass's time plus 900000.
				if (postTimeout < currentTime) {	
					postTimeout = currentTime + POST_TIMEOUT;
					TallavexAgent.postEvents();	
					Log.d(LOG_TAG, "Posting events - interval");
				}
				
				// Each pass that sees a client pushes the idle deadline 60 seconds ahead, so the
				// countdown starts from the last pass that saw a client.
				if (haveClients) {
					serviceTimeout = currentTime + SERVICE_TIMEOUT;
				} else {
					if (serviceTimeout < currentTime) {
						// it's been 60+ seconds since the last time the service was bound - shut down
						serviceActive = false;
						// Clearing timer here means onDestroy finds null and does not cancel this
						// task, which is already finishing.
						timer = null;
						stopSelf(lastStartId);
					}
				}
			}
			
			return null;
		}
	}

	private TimerTask timer = null;
	
	/**
	 * Both callbacks are empty; the binding exists only so the service sees a client.
	 */
	static final class TallavexServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}

}
