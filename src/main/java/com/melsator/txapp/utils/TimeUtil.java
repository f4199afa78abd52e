/*
 * Picks one of four date patterns by comparing a time with midnight today and midnight yesterday
 * in the default time zone.
 */
package com.melsator.txapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time labels for chat, message and notification lists.
 */
public class TimeUtil {

	/**
	 * Formats an epoch-millisecond time against the current day: "HH:mm" today, "昨天 HH:mm"
	 * yesterday, "MM-dd HH:mm" earlier in the same year and "yyyy-MM-dd HH:mm" before that.
	 */
	public static String getChatTime(long time)
	{
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);

		// Midnight today is the boundary: any time at or after it counts as today, later times
		// included.
		Calendar today = (Calendar) now.clone();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		// Stepping back one calendar day rather than 24 hours keeps the boundary at midnight on
		// days that daylight saving makes shorter or longer.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);

		String pattern;
		if (!then.before(today)) {
			pattern = "HH:mm";
		} else if (!then.before(yesterday)) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		// Formats with the default locale and time zone, the same zone Calendar.getInstance used
		// for the day boundaries.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
