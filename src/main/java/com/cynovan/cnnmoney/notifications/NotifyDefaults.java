/*
 * Constants for the notification code: Notify server addresses, the app name sent with each call,
 * and the preferences file and keys holding the registration id and its flag.
 */
package com.cynovan.cnnmoney.notifications;

public class NotifyDefaults {
	public static final String BASE_NOTIFY_URL = "http://mobile-notify.example/pns-mobile";
	public static final String BASE_REGISTRATION_URL = "http://mobile-notify.example/pns-mobile/application-action";
	public static final String APP_NAME = "CNNMoney";
	public static final String PREFS_FILE = "notify-data";
	public static final String DEVICE_REGISTERED = "registered";
	public static final String DEVICE_ID = "registrationId";
}
