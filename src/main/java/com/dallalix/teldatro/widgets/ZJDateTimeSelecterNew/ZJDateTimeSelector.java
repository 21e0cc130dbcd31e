package com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择器: year, month, day (and hour, minute when hasTime) number pickers, added to the
 * given view (a ViewGroup, e.g. the dialog's layout). A begin date set with setBeginDate is the
 * earliest value that can be picked. getTime returns the pick as "yyyy-MM-dd HH:mm"
 * ("yyyy-MM-dd" without time).
 */
public class ZJDateTimeSelector {

    private static final int START_YEAR = 1900;

    private static final int END_YEAR = 2100;

    private boolean mHasTime;

    private NumberPicker mYearPicker;

    private NumberPicker mMonthPicker;

    private NumberPicker mDayPicker;

    private NumberPicker mHourPicker;

    private NumberPicker mMinutePicker;

    /** The picked value, to the minute. */
    private Calendar mCalendar = Calendar.getInstance();

    /** Earliest value, to the minute; null for no limit. */
    private Calendar mBeginCalendar = null;

    public ZJDateTimeSelector(View view, boolean hasTime) {
        mHasTime = hasTime;
        Context context = view.getContext();
        LinearLayout pickerLayout = new LinearLayout(context);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);

        mYearPicker = addPicker(pickerLayout, Calendar.YEAR);
        mMonthPicker = addPicker(pickerLayout, Calendar.MONTH);
        mDayPicker = addPicker(pickerLayout, Calendar.DAY_OF_MONTH);
        mHourPicker = addPicker(pickerLayout, Calendar.HOUR_OF_DAY);
        mMinutePicker = addPicker(pickerLayout, Calendar.MINUTE);
        if (!hasTime) {
            mHourPicker.setVisibility(View.GONE);
            mMinutePicker.setVisibility(View.GONE);
        }
        ((ViewGroup) view).addView(pickerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        clearSeconds(mCalendar);
        updatePickers();
    }

    private NumberPicker addPicker(LinearLayout layout, final int field) {
        NumberPicker picker = new NumberPicker(layout.getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (field != Calendar.YEAR) {
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.getDefault(), "%02d", value);
                }
            });
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setField(field, field == Calendar.MONTH ? newVal - 1 : newVal);
            }
        });
        layout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Earliest date-time that can be picked (seconds are dropped).
     */
    public void setBeginDate(Date beginDate) {
        mBeginCalendar = Calendar.getInstance();
        mBeginCalendar.setTime(beginDate);
        clearSeconds(mBeginCalendar);
        updatePickers();
    }

    /**
     * Shows date in the pickers (moved up to the begin date if earlier).
     */
    public void initDateTimePicker(Date date) {
        mCalendar.setTime(date);
        clearSeconds(mCalendar);
        updatePickers();
    }

    /**
     * @return the picked value, "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd" without time)
     */
    public String getTime() {
        String pattern = mHasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(mCalendar.getTime());
    }

    private void setField(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // The day is kept, but not past the end of the new month (e.g. 31 -> 30).
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(field, value);
            mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mCalendar.set(field, value);
        }
        updatePickers();
    }

    /**
     * Moves the value up to the begin date if needed, then sets each picker's range (a field
     * starts at the begin date's value while the fields before it equal the begin date's) and
     * value.
     */
    private void updatePickers() {
        boolean limited = mBeginCalendar != null;
        if (limited && mCalendar.before(mBeginCalendar)) {
            mCalendar.setTimeInMillis(mBeginCalendar.getTimeInMillis());
        }
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        limited = limited && mBeginCalendar.get(Calendar.YEAR) == year;
        setRange(mYearPicker, mBeginCalendar != null ? mBeginCalendar.get(Calendar.YEAR) : START_YEAR,
                END_YEAR, year);
        setRange(mMonthPicker, limited ? mBeginCalendar.get(Calendar.MONTH) + 1 : 1, 12, month + 1);
        limited = limited && mBeginCalendar.get(Calendar.MONTH) == month;
        setRange(mDayPicker, limited ? mBeginCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        limited = limited && mBeginCalendar.get(Calendar.DAY_OF_MONTH) == day;
        setRange(mHourPicker, limited ? mBeginCalendar.get(Calendar.HOUR_OF_DAY) : 0, 23, hour);
        limited = limited && mBeginCalendar.get(Calendar.HOUR_OF_DAY) == hour;
        setRange(mMinutePicker, limited ? mBeginCalendar.get(Calendar.MINUTE) : 0, 59,
                mCalendar.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    private void clearSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
