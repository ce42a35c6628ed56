/*
 * Receives C2DM broadcasts, turning registration results into calls to the Notify server and
 * pushed messages into a status-bar notification. onReceive dispatches on the action.
 * handleRegistration compares the delivered id with the id and registered flag kept in the notify
 * preferences, stores a new id with the flag false and starts RegisterTask, which sets the flag
 * true after both server calls return. An unregistration clears the flag and passes the stored id
 * to UnregisterTask.
 */
package com.cynovan.cnnmoney.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ui.NewsActivity;
import com.valdano.notify.sdk.Feature;
import com.valdano.notify.sdk.Notify;

public class C2DMReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "CNNMoney";
	/**
	 * Created with the receiver and shared by both task classes, which make its network calls off
	 * the main thread.
	 */
	private Notify notify = new Notify(NotifyDefaults.BASE_NOTIFY_URL);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		// An error extra means registration failed: it is only logged, and the stored id and flag
		// stay unchanged.
		if (intent.getStringExtra("error") != null) {
			Log.e(LOG_TAG, "c2dm registration error " + intent.getStringExtra("error"));
		} else {
			SharedPreferences preferences = context.getSharedPreferences(NotifyDefaults.PREFS_FILE, 0);
			if (intent.getStringExtra("unregistered") != null) {
				Log.i(LOG_TAG, "c2dm unregistered");
				// The stored id is the one the server knows, so it is read before being dropped;
				// clearing the flag lets the next registration intent, even with the same id, be
				// sent again.
				String registrationId = preferences.getString(NotifyDefaults.DEVICE_ID, null);
				preferences.edit().putBoolean(NotifyDefaults.DEVICE_REGISTERED, false).commit();
				unregister(context, registrationId);
			} else {
				boolean registered = preferences.getBoolean(NotifyDefaults.DEVICE_REGISTERED, false);
				String registrationId = intent.getStringExtra("registration_id");
				// Once the register task has set the flag, later registration intents carrying the
				// stored id are ignored until an unregistration clears it. A new id is registered.
				if (!registered || (registrationId != null
						&& !registrationId.equals(preferences.getString(NotifyDefaults.DEVICE_ID, null)))) {
					if (registrationId != null) {
						// The id is saved with the flag false before the background call, so if
						// RegisterTask fails, the next registration intent with this id passes the
						// check above and retries.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(NotifyDefaults.DEVICE_ID, registrationId);
						editor.putBoolean(NotifyDefaults.DEVICE_REGISTERED, false);
						editor.commit();
						sendRegistrationId(context, registrationId);
					}
				}
			}
		}
	}

	private void unregister(Context context, String id) {
		UnregisterTask task = new UnregisterTask();
		task.execute(id);
	}

	private void sendRegistrationId(Context context, String id) {
		RegisterTask task = new RegisterTask(context);
		task.execute(id);
	}

	private void handleMessage(Context context, Intent intent) {
		Log.i(LOG_TAG, "sending new notification " + intent.getStringExtra("alert"));
		sendNotification(context, intent.getStringExtra("alert"));
	}

	private void sendNotification(Context context, String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "CNN Money";
		long when = System.currentTimeMillis();

		// Built with Notification.Builder (setLatestEventInfo left the SDK at API 23), on a
		// channel from API 26 (a notification without one is dropped for targetSdk 26+).
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Recreating an existing channel leaves its importance and user settings in place, so
			// doing this for each message is allowed; the id must match the setChannelId call
			// below.
			mNotificationManager.createNotificationChannel(new NotificationChannel("breaking_news",
					"Breaking News", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("breaking_news");
		}

		CharSequence contentTitle = "Breaking News";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent(context, NewsActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent that opens NewsActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();

		// A fixed id makes each new message replace the previous notification instead of adding
		// another.
		final int NOTIFICATION_ID = 1;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	private class RegisterTask extends AsyncTask<String, Void, Void> {
		private Context context;

		public RegisterTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			String id = params[0];
			Log.i(LOG_TAG, "registring notify id " + id);
			// Both server calls must return before the flag is set; any exception skips the write
			// and leaves the flag false, so a later registration intent retries.
			try {
				notify.registerDeviceWithNotify(NotifyDefaults.APP_NAME, id);
				Feature feature = new Feature("Breaking News", "");
				notify.registerForFeature(NotifyDefaults.APP_NAME, id, feature);

				SharedPreferences preferences = context.getSharedPreferences(NotifyDefaults.PREFS_FILE, 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(NotifyDefaults.DEVICE_REGISTERED, true);
				editor.commit();

			} catch (Exception e) {
				Log.e(LOG_TAG, "error registering notify", e);
			}

			return null;
		}
	}

	private class UnregisterTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String id = params[0];
			notify.unregisterDeviceWithNotify(NotifyDefaults.APP_NAME, id);

			return null;
		}
	}
}
