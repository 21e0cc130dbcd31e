// Stand-in for the calendar view library com.mustafaferhan, written for this project.
// MFCalendarView: shows one month (a row with the previous/next month buttons and the title, the
// week days, the days), marks the selected day and the days with events, and reports the day
// tapped and the month shown to its c_2 listener. Dates are "yyyy-MM-dd".
package com.mustafaferhan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws the month held in `shown`, which stays on the first day of that month, as 42 day cells in
 * six rows of seven. c() places each cell from the weekday offset of the first day, so a month
 * starting on Wednesday leaves cells 0 to 2 blank. Each filled cell carries its "yyyy-MM-dd" date
 * as its tag, and a tap on a blank cell (null tag) is ignored.
 */
public class MFCalendarView extends LinearLayout {

	private static final int MARK_COLOR = 0xFF3F8CEB;
	private static final int TEXT_COLOR = 0xFF333333;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	// the first day of the month shown
	private final Calendar shown = Calendar.getInstance();
	private String selectedDate;
	private ArrayList<String> events = new ArrayList<>();
	private c_2 listener;

	private final TextView title;
	private final TextView[] days = new TextView[42];

	public MFCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		selectedDate = dateFormat.format(shown.getTime());
		shown.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = row();
		TextView previous = cell("<");
		title = cell("");
		title.setTypeface(Typeface.DEFAULT_BOLD);
		TextView next = cell(">");
		header.addView(previous);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
		header.addView(next);
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});

		// Sunday first
		LinearLayout week = row();
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			week.addView(cell(names[i]));
		}

		OnClickListener dayClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = (String) v.getTag();
				if (date == null) {
					return;
				}
				selectedDate = date;
				c();
				if (listener != null) {
					listener.onDateChanged(date);
				}
			}
		};
		for (int r = 0; r < 6; r++) {
			LinearLayout line = row();
			for (int d = 0; d < 7; d++) {
				TextView day = cell("");
				day.setOnClickListener(dayClick);
				days[r * 7 + d] = day;
				line.addView(day);
			}
		}
		c();
	}

	public void setOnCalendarViewListener(c_2 listener) {
		this.listener = listener;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	/** Selects the date and shows its month. A date not in "yyyy-MM-dd" is ignored. */
	public void setDate(String date) {
		try {
			shown.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			return;
		}
		selectedDate = dateFormat.format(shown.getTime());
		shown.set(Calendar.DAY_OF_MONTH, 1);
		c();
	}

	/** The days to mark, as "yyyy-MM-dd". */
	public void setEvents(ArrayList<String> events) {
		this.events = events;
		c();
	}

	/** Draws the month shown again. */
	public void c() {
		title.setText(String.format(Locale.US, "%04d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1));
		int offset = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			TextView day = days[i];
			int number = i - offset + 1;
			if (number < 1 || number > count) {
				day.setText("");
				day.setTag(null);
				day.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			String date = String.format(Locale.US, "%04d-%02d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, number);
			boolean selected = date.equals(selectedDate);
			boolean event = events != null && events.contains(date);
			day.setText(String.valueOf(number));
			day.setTag(date);
			day.setBackgroundColor(selected ? MARK_COLOR : Color.TRANSPARENT);
			day.setTextColor(selected ? Color.WHITE : event ? MARK_COLOR : TEXT_COLOR);
			day.setTypeface(event ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}

	private void moveMonth(int months) {
		shown.add(Calendar.MONTH, months);
		c();
		if (listener != null) {
			listener.onDisplayedMonthChanged(shown.get(Calendar.MONTH) + 1, shown.get(Calendar.YEAR),
					new SimpleDateFormat("MMMM", Locale.getDefault()).format(shown.getTime()));
		}
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text) {
		TextView cell = new TextView(getContext());
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, padding, 0, padding);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(TEXT_COLOR);
		cell.setText(text);
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return cell;
	}
}
