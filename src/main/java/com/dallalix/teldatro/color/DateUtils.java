package com.dallalix.teldatro.color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as text: "yyyy-MM-dd" for days, "yyyy-MM-dd HH:mm:ss" for times.
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * The day of a date or time text; null when it does not start with "yyyy-MM-dd".
     */
    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "yyyy-MM-dd" of a date or time text ("2016-5-1 08:30" gives "2016-05-01"); the text as
     * given when it is not a date.
     */
    public static String formatDate(String date) {
        Date day = parseDate(date);
        if (day == null) {
            return date;
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(day);
    }

    public static String addDays(String date, int days) {
        Date day = parseDate(date);
        if (day == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Whole days from start to end, negative when end comes first; 0 when either is not a date.
     */
    public static int daysBetween(String start, String end) {
        Date startDay = parseDate(start);
        Date endDay = parseDate(end);
        if (startDay == null || endDay == null) {
            return 0;
        }
        // Rounding absorbs the hour a daylight-saving change adds or removes
        return (int) Math.round((endDay.getTime() - startDay.getTime()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * Negative, 0 or positive as the first day is before, on or after the second.
     */
    public static int compareDates(String first, String second) {
        return Integer.signum(-daysBetween(first, second));
    }

    public static boolean isBeforeToday(String date) {
        return daysBetween(date, getCurrentDate()) > 0;
    }

    public static boolean isDateExpired(String date) {
        return isBeforeToday(date);
    }

    /**
     * A time of today shows only its clock part ("2016-05-01 08:30:15" gives "08:30:15");
     * other times are shown whole. null gives "".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String today = getCurrentDate();
        if (time.startsWith(today + " ")) {
            return time.substring(today.length() + 1);
        }
        return time;
    }

    public static String format(String time) {
        return formatTime(time);
    }
}
