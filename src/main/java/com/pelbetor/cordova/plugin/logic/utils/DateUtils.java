/*
 * Computes whole-year differences between dates, along with age and same-year checks against the
 * current time, using the default time zone.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Subtracts the calendar years, then takes one off if dateTo's month and day fall before
	 * dateFrom's. For example, month 5 day 20 to month 5 day 19 eighteen years later gives 18,
	 * then 17.
	 */
	public static int getDiffYears(Date dateFrom, Date dateTo) {
		Calendar from = getCalendar(dateFrom);

		Calendar to = getCalendar(dateTo);
		int diff = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		if (from.get(Calendar.MONTH) > to.get(Calendar.MONTH) || (from.get(Calendar.MONTH) == to.get(Calendar.MONTH) && from.get(Calendar.DATE) > to.get(Calendar.DATE))) {
			diff--;
		}
		return diff;
	}
	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		return cal;
	}

	public static boolean isAdult(Date date) {
		return getYears(date) >= 18;
	}
	public static Integer getYears(Date date) {
		  return DateUtils.getDiffYears(date, new Date());
	}
	
	public static boolean isThisYear(Date date) {
		  Calendar now = getCalendar(new Date());
		  Calendar dateCalendar = getCalendar(date);
		  return dateCalendar.get(Calendar.YEAR) ==  now.get(Calendar.YEAR);
	}
}
