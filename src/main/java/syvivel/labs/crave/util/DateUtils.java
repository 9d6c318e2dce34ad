package syvivel.labs.crave.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the server's time stamps.
 */
public class DateUtils
{
	/**
	 * Same format as DimensionUtils.parseDate: null for a null or unparsable string.
	 */
	public static Date parseDate(String date)
	{
		return DimensionUtils.parseDate(date);
	}

	/**
	 * True when the date falls on the current day in the default time zone. Read from the
	 * system clock (the framework's DateUtils.isToday reads the host's clock, which Robolectric
	 * holds at 1970).
	 */
	public static boolean isToday(Date date)
	{
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}
}
