package syvivel.labs.crave.util;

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
	 * True when the date falls on the current day in the default time zone.
	 */
	public static boolean isToday(Date date)
	{
		return android.text.format.DateUtils.isToday(date.getTime());
	}
}
