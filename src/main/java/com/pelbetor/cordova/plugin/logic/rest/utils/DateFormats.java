package com.pelbetor.cordova.plugin.logic.rest.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers only; the class is never instantiated.
 */
public abstract class DateFormats {

	private static final String LOG_TAG =
			DateFormats.class.getSimpleName();

	/**
	 * Format the date to a string representation in the TimeFormat specified
	 *
	 * @param date   date to be formatted
	 * @param format the format in which the date must be formatted
	 * @return the date formatted, in a string type
	 */
	public static String toString(Date date, TimeFormat format) {
		// Any failure, including a null date or format, is logged and gives "" instead of an
		// exception.
		try {

			SimpleDateFormat dateFormat = instanceDateFormat(format);

			return dateFormat.format(date);

		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
			return "";
		}
	}

	/**
	 * Creates a SimpleDateFormat for the TimeFormat specified
	 *
	 * @param format TimeFormat to be inflated
	 * @return SimpleDateFormat inflated
	 */
	private static SimpleDateFormat instanceDateFormat(TimeFormat format) {

		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
		// default locale affects the output.
		return new SimpleDateFormat(format.pattern, Locale.getDefault());
	}

	/**
	 * Parses the date specified in the input format specified
	 *
	 * @param inputDate   date to be parsed
	 * @param inputFormat the format witch the date is
	 * @return the date parsed
	 * @throws ParseException in case the date is invalid for this TimeFormat
	 */
	public static Date parse(String inputDate, TimeFormat inputFormat) throws ParseException {

		// ParseException is rethrown unchanged. A null input or format fails with an unchecked
		// exception instead.
		try {

			SimpleDateFormat rawFormat = instanceDateFormat(inputFormat);

			return rawFormat.parse(inputDate);

		} catch (ParseException e) {

			throw e;
		}
	}

	public enum TimeFormat {
		YYYYMM("yyyyMM"),
		YYYYMMDD("yyyy-MM-dd"),
		YYYYMMDD_HHmmss("yyyy-MM-dd HH:mm:ss"),
		/**
		 * Milliseconds follow a colon, not a dot.
		 */
		YYYYMMDD_HHmmssSSS("yyyy-MM-dd HH:mm:ss:SSS"),
		/**
		 * Z reads and writes a numeric offset such as +0100.
		 */
		YYYYMMDD_HHmmssT("yyyy-MM-dd'T'HH:mm:ssZ"),
		YYYYMMDD_T_HHmmss("yyyy-MM-dd'T'HH:mm:ss"),
		YYYYMMDD_HHmmssSSST("yyyy-MM-dd'T'HH:mm:ss:SSSZ"),
		DDMMYYYY("dd-MM-yyyy"),
		DDMMYYYY_HHmmss("dd-MM-yyyy HH:mm:ss"),
		DDMMYYYY_HHmmssSSS("dd-MM-yyyy HH:mm:ss:SSS"),
		HHmmss("HH:mm:ss");


		private final String pattern;

		TimeFormat(String pattern) {
			this.pattern = pattern;
		}
	}
}
