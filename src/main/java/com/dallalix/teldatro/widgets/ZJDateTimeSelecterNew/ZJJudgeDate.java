package com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 判断字符串是否为日期
 */
public class ZJJudgeDate {

    /**
     * @param date   the text to check
     * @param format a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm"
     * @return true when the text starts with a valid date in that format (no rolled-over
     * values such as month 13)
     */
    public static boolean isDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
