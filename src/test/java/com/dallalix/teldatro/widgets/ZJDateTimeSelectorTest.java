/*
 * Checks that the date-time selector reports its pick to the minute, in a form the screen's date
 * check accepts once ":00" is added, and that a start time earlier than the begin date is raised
 * to that date.
 */
package com.dallalix.teldatro.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.LinearLayout;

import com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew.ZJDateTimeSelector;
import com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew.ZJJudgeDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZJDateTimeSelectorTest {

    @Test
    public void returnsThePickedTimeNotBeforeTheBeginDate() throws Exception {
        // The pattern includes seconds so each whole timestamp string parses, but getTime reports
        // only "yyyy-MM-dd HH:mm".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ZJDateTimeSelector selector = new ZJDateTimeSelector(new LinearLayout(RuntimeEnvironment.application), true);
        selector.setBeginDate(format.parse("2030-05-06 10:30:45"));

        selector.initDateTimePicker(format.parse("2030-05-07 08:15:00"));
        // 08:15:00 is after the begin date, so it is kept as is, and the zero seconds are dropped.
        assertEquals("2030-05-07 08:15", selector.getTime());
        // The screen stores the pick with ":00" and reads it back with this check.
        assertTrue(ZJJudgeDate.isDate(selector.getTime() + ":00", "yyyy-MM-dd HH:mm"));

        // A time before the begin date is moved up to it.
        selector.initDateTimePicker(format.parse("2030-05-06 09:00:00"));
        // 09:00 on the begin day is before 10:30:45, so the pick moves to the begin time, and its
        // 45 seconds are dropped, giving 10:30.
        assertEquals("2030-05-06 10:30", selector.getTime());
    }
}
