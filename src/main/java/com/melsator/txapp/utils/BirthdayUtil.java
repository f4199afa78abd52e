/*
 * Both public methods first run the text through parse, which returns null for empty or invalid
 * input, so each can return "" early. The age compares years and then month and day against today;
 * the sign is looked up in two parallel tables indexed by month.
 */
package com.melsator.txapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Age and star sign from a "yyyy-MM-dd" birthday.
 */
public class BirthdayUtil {

	/**
	 * Thirteen entries: index m is the sign that runs up to the day before ASTRO_EDGE[m] in month
	 * m, and index m + 1 the one from that day on, so the trailing 摩羯座 covers late December.
	 */
	private static final String[] ASTRO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/**
	 * First day of the second sign in each month: 20 January starts 水瓶座, 19 February 双鱼座, ...
	 */
	private static final int[] ASTRO_EDGE = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * Whole years from the birthday to today, as "25岁". Returns "" when the birthday is empty or
	 * not a date.
	 */
	public static String calculateDatePoor(String birthday)
	{
		Calendar birth = parse(birthday);
		if (birth == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		// Example: born on the 15th of a month and checked on the 14th of that same month with the
		// years 24 apart gives 24, dropped to 23 below, so "23岁".
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday later than today makes age negative, and that gives "" rather than a negative
		// age.
		if (age < 0) {
			return "";
		}
		return age + "岁";
	}

	/**
	 * The star sign of the birthday's month and day, for example "2000-04-01" gives 白羊座. Returns
	 * "" when the birthday is empty or not a date.
	 */
	public static String getAstroByBirth(String birthday)
	{
		Calendar birth = parse(birthday);
		if (birth == null) {
			return "";
		}
		int month = birth.get(Calendar.MONTH);
		int day = birth.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, so it indexes the tables directly; for example 25 December is
		// month 11, and 25 is not below ASTRO_EDGE[11] = 22, so ASTRO[12], 摩羯座.
		return day < ASTRO_EDGE[month] ? ASTRO[month] : ASTRO[month + 1];
	}

	private static Calendar parse(String birthday)
	{
		if (birthday == null || birthday.trim().equals("")) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing rejects impossible values such as month 13 instead of rolling them
			// over into the next year.
			format.setLenient(false);
			Date date = format.parse(birthday.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}
