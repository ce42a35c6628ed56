package com.tallavex.android;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the logger, its events and profiles.
 */
public class TallavexStatic {

	/**
	 * The current time on the UTC clock; events also keep the device's local time beside it.
	 */
	public static Date GetUTCDate() {
		// A Date holds an instant, so the zone here does not change the value. Only FormatDate
		// decides which clock it is read on.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
	}

	/**
	 * Formats a date with TallavexConstants.DATETIME_FORMAT on the clock of the given zone.
	 */
	static String FormatDate(Date date, TimeZone timeZone) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
		// keeps digits the same on every device.
		SimpleDateFormat format = new SimpleDateFormat(TallavexConstants.DATETIME_FORMAT, Locale.US);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	/**
	 * Maps an Android ConnectivityManager network type (-1 when none is known) to the value sent.
	 */
	public static String ConnectionType(int connectionType) {
		switch (connectionType) {
		// -1 is no ConnectivityManager type. Any type not listed, such as TYPE_VPN, goes out as
		// UNKNOWN.
		case -1:
			return "NONE";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_WIMAX:
			return "WIMAX";
		case ConnectivityManager.TYPE_BLUETOOTH:
			return "BLUETOOTH";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ETHERNET";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Maps a TelephonyManager network type to the value sent.
	 */
	public static String OperatorConnectionType(int operatorConnectionType) {
		// NETWORK_TYPE_UNKNOWN and any type not listed here give UNKNOWN.
		switch (operatorConnectionType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPAP";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "IDEN";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		default:
			return "UNKNOWN";
		}
	}
}
