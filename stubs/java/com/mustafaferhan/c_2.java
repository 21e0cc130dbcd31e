// Stand-in for the calendar view library com.mustafaferhan, written for this project.
// c_2: what MFCalendarView reports.
package com.mustafaferhan;

public interface c_2 {

	/** A day was tapped; date as "yyyy-MM-dd". */
	void onDateChanged(String date);

	/** Another month is shown: month 1-12, the year, the month's name. */
	void onDisplayedMonthChanged(int month, int year, String monthStr);
}
