/*
 * Static date and time helpers that read the current moment in the America/New_York zone. On
 * weekdays they check hour and minute windows around the market open and close, parse timestamp
 * strings, and format relative time spans. Each method builds its own Calendar or
 * SimpleDateFormat, so no mutable state is shared between calls. The parsers differ on failure:
 * convertToDate and getPublishedDateFromString fall back to the current time, while
 * getDateFromString returns null.
 */
package com.cynovan.cnnmoney.utils;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CNNMoneyDateTimeUtils {

	private static CNNMoneyDateTimeUtils instance = new CNNMoneyDateTimeUtils();

	private static final String TAG = CNNMoneyDateTimeUtils.class.getSimpleName();

	/**
	 * Fields read from this calendar, such as hour or weekday, come out in New York local time,
	 * not the device zone.
	 */
	public static Calendar getCurrentTimeAsCalendar() {

		Calendar c = Calendar.getInstance();
		c.setTimeZone(getTimeZoneForCNNMoney());
		return c;
	}

	public static int getCalendarIntDayOfTheWeek()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		int day = calendar.get(Calendar.DAY_OF_WEEK);

		return day;
	}

	public static String getCalendarStringDayOfTheWeek()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		int day = calendar.get(Calendar.DAY_OF_WEEK);

		// Stays "unknown" only if the field falls outside the seven Calendar weekday constants.
		String dayString = "unknown";
		switch (day)
		{
			case Calendar.SUNDAY:
				dayString = "Sunday";
				break;
			case Calendar.MONDAY:
				dayString = "Monday";
				break;
			case Calendar.TUESDAY:
				dayString = "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				dayString = "Wednesday";
				break;
			case Calendar.THURSDAY:
				dayString = "Thursday";
				break;
			case Calendar.FRIDAY:
				dayString = "Friday";
				break;
			case Calendar.SATURDAY:
				dayString = "Saturday";
				break;
		}

		return dayString;
	}

	public static String getDayOfTheWeekForInt(int i)
	{
		// Returns "~" for any value outside Calendar.SUNDAY (1) through Calendar.SATURDAY (7),
		// such as 0 or 8.
		String day = "~";
		switch (i)
		{
			case Calendar.SUNDAY:
				day = "Sunday";
				break;
			case Calendar.MONDAY:
				day = "Monday";
				break;
			case Calendar.TUESDAY:
				day = "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				day = "Wednesday";
				break;
			case Calendar.THURSDAY:
				day = "Thursday";
				break;
			case Calendar.FRIDAY:
				day = "Friday";
				break;
			case Calendar.SATURDAY:
				day = "Saturday";
				break;
		}

		return day;
	}

	/**
	 * Returns the current time for the time zone for CNN Money (New York).
	 *
	 * @return Current time, timed zoned for CNN Money.
	 */

	public static final Date getCurrentTime() {

		// Setting the zone changes how fields are read, not the instant, so the Date returned is
		// the same moment as new Date().
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		return calendar.getTime();
	}

	/**
	 * Returns the current time for the time zone for CNN Money (New York).
	 *
	 * @return Current time, timed zoned for CNN Money.
	 */

	public static final long getCurrentTimeForTMZInMillis() {

		// Epoch milliseconds do not depend on the zone, so this equals System.currentTimeMillis()
		// at the moment of the call.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		return calendar.getTimeInMillis();
	}

	public static boolean isMidnightToMarketOpenInUS()
	{
		boolean ret = false;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		// Calendar numbers Sunday 1 and Saturday 7, so these strict bounds admit Monday through
		// Friday only.
		if(( calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY ) &&
				( calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY ) )
		{
			if ( calendar.get(Calendar.HOUR_OF_DAY) < 9 )
			{
				ret = true;
			}
			else if (( calendar.get(Calendar.HOUR_OF_DAY) == 9) &&
					( calendar.get(Calendar.MINUTE) <= 30 ))
			{
				ret = true;
			}
		}

		return ret;
	}

	public static String toPublishDeltaFromString(String dateString) {
		// convertToDate falls back to the current time on a parse failure, so a bad string yields
		// a near-zero span instead of an exception.
		Date lastModified = convertToDate(dateString);
		long lStartTime = lastModified.getTime();
		long lEndTime = new Date().getTime();

		CharSequence deltaTime = DateUtils.getRelativeTimeSpanString(lStartTime, lEndTime, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

		return deltaTime.toString();
	}

	public static Date convertToDate(String dateString) {

		// The literal 'Z' is not read as a zone, so the parser's zone is set to UTC explicitly.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// This default is kept when parsing throws, including for a null string, so the method
		// always returns a non-null Date.
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedDate;
	}

	public static boolean isMoversOrAfterMarket() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());


		boolean ret;
		// Weekdays only, and only hours 9 through 16 New York time pass this check.
		if ((calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) && (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY)) {
			if ((calendar.get(Calendar.HOUR_OF_DAY) > 8) && (calendar.get(Calendar.HOUR_OF_DAY) < 17)){

				ret = true;

				// Within hour 16 the result turns false only when the minute exceeds 10, so 16:10
				// stays true and 16:11 gives false.
				if ((calendar.get(Calendar.HOUR_OF_DAY) == 16) && (calendar.get(Calendar.MINUTE) < 10)) {
					ret = true;
				} else if ((calendar.get(Calendar.HOUR_OF_DAY) == 16) && (calendar.get(Calendar.MINUTE) > 10) ){
					ret = false;
				}
			}
			else{
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public static Date getDateFromString(String st) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
		Date ret;
		try {
			ret = format.parse(st);
			Log.d(TAG, " date : " + ret.toString());
		} catch (ParseException e) {
			e.printStackTrace();
			// Unlike convertToDate, a parse failure here yields null, so callers must check the
			// result.
			ret = null;
		}

		if (ret != null) {
			return ret;
		}

		return null;
	}

	/**
	 * Parses a UTC timestamp whose fraction is cut to milliseconds; on failure returns the
	 * current time.
	 */
	public static Date getPublishedDateFromString(String st) {
		// A null st throws NullPointerException here, before the try. Fraction digits beyond the
		// third are dropped, so ".1234567Z" becomes ".123Z". Without this, SimpleDateFormat would
		// read the whole digit run as milliseconds and shift the time by minutes.
		st = st.replaceFirst("(\\.\\d{3})\\d+", "$1");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date ret;
		try {
			ret = format.parse(st);
			// Change the date to local timezone
			TimeZone tz = TimeZone.getDefault();
			format.setTimeZone(tz);
			ret = format.parse(format.format(ret));
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the current time is returned instead of null.
			ret = new Date();
		}

		if (ret != null) {
			return ret;
		}

		return null;
	}

	public static String getRelativeTime(long lStartTime, long lEndTime) {

		CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lStartTime, lEndTime, DateUtils.FORMAT_ABBREV_RELATIVE);
		return abbreviateRelativeTime(relativeTime.toString());
	}

	private static String abbreviateRelativeTime(String relativeTime) {
		try {
			// Plural units are replaced before singular ones; otherwise " minutes" would become
			// "ms". For example, "5 minutes ago" becomes "5m". Only English unit words are
			// matched.
			relativeTime = relativeTime.replace(" seconds", "s")
					.replace(" second", "s")
					.replace(" minutes", "m")
					.replace(" minute", "m")
					.replace(" hours", "h")
					.replace(" hour", "h")
					.replace(" days", "d")
					.replace(" day", "d")
					.replace(" weeks", "w")
					.replace(" week", "w")
					.replace(" ago", "");
		}catch (Exception e){}
		return relativeTime;
	}

	public static boolean isPreMarket() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		boolean ret;
		if ((calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) && (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY)) {
			// Covers hours 8 and 9 on weekdays. Within hour 9 the final else makes 9:30 itself
			// true, so the window runs from 8:00 through 9:30 New York time.
			if ((calendar.get(Calendar.HOUR_OF_DAY) > 7) && (calendar.get(Calendar.HOUR_OF_DAY) < 10)){
				if ((calendar.get(Calendar.HOUR_OF_DAY) == 9) && (calendar.get(Calendar.MINUTE) < 30)) {
					ret = true;
				} else if ((calendar.get(Calendar.HOUR_OF_DAY) == 9) && (calendar.get(Calendar.MINUTE) > 30) ){
					ret = false;
				}
				else{
					ret = true;
				}
			}
			else{
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public static boolean isInSession() {


		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(getTimeZoneForCNNMoney());

		boolean ret;
		if ((calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) && (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY)) {
			// Covers hours 9 through 15 on weekdays. At hour 9 only minutes below 30 are excluded,
			// so 9:30 through 15:59 New York time count as in session.
			if ((calendar.get(Calendar.HOUR_OF_DAY) >= 9) && (calendar.get(Calendar.HOUR_OF_DAY) <= 15)){
				if ((calendar.get(Calendar.HOUR_OF_DAY) == 9) && (calendar.get(Calendar.MINUTE) > 30)) {
					ret = true;
				} else if ((calendar.get(Calendar.HOUR_OF_DAY) == 9) && (calendar.get(Calendar.MINUTE) < 30) ){
					ret = false;
				}
				else{
					ret = true;
				}
			}
			else{
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public static Date getDateFromTimeStamp(String tm) {
		Calendar calendar = Calendar.getInstance();
		// The string must hold epoch milliseconds. Long.valueOf throws NumberFormatException for
		// anything else, including null.
		calendar.setTimeInMillis(Long.valueOf(tm));

		return calendar.getTime();
	}

	public static Calendar compareLastDateToNow(Date last) {

		Calendar calendar = Calendar.getInstance();

		long delta = getCurrentTimeForTMZInMillis() - last.getTime();

		// The returned Calendar carries the elapsed milliseconds since last as its epoch time. For
		// example, a Date one hour old gives getTimeInMillis() of 3,600,000.
		calendar.setTimeInMillis(delta);

		return calendar;
	}

	/**
	 * Returns the time zone for CNN Money (New York).
	 *
	 * @return TimeZone.
	 */
	public static final TimeZone getTimeZoneForCNNMoney() {

		// A region ID rather than a fixed offset, so daylight saving changes between Eastern
		// standard and daylight time are applied automatically.
		return TimeZone.getTimeZone("America/New_York");
	}

	public static Calendar getNextUpdateCalendar()
	{
		Calendar ret = null;

		Calendar now = Calendar.getInstance();
		now.setTimeZone(getTimeZoneForCNNMoney());

		if(( now.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY ) &&
				( now.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY ) )
		{

		}

		Log.i(TAG, " next scheduled update: " + CNNMoneyDateTimeUtils.getDayOfTheWeekForInt(ret.get(Calendar.DAY_OF_WEEK)) +
		" : " + ret.get(Calendar.HOUR_OF_DAY) + " : " + ret.get(Calendar.MINUTE));

		return ret;
	}

	public static boolean wasAppIdleForPeriodOfHours( int period ) {

		return false;
	}

	public static boolean wasAppIdleForPeriodOfDays( int period ) {

		return false;
	}

	public static boolean isRefreshNeeded(long t) {
		boolean ret = false;

		int current = (int) (System.currentTimeMillis() / 1000 / 60);
		int prev = (int) (t / 1000 / 60);
		int i = current - prev;

		return ret;
	}

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
}
