package com.teldatro.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// Date as text in DATE_TIME_PATTERN
	public static String format(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(date);
	}

	// Text in DATE_TIME_PATTERN as a date; null when it does not parse
	public static Date parse(String text) {
		try {
			return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Now, as shown in the "last updated" labels
	public static String getCurrentDateTime() {
		return format(new Date());
	}

	public static String getCurrentTime() {
		return getCurrentDateTime();
	}

	public static String getCurrentTimeString() {
		return getCurrentDateTime();
	}

	public static String getNowTime() {
		return getCurrentDateTime();
	}

	public static String getCurrentDate() {
		return getCurrentDateTime();
	}
}
