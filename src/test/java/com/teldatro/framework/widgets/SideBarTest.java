/*
 * Touches a SideBar at set heights and checks the letters it reports and how it drives the hint
 * TextView. The hint shows the touched letter while a finger is down and is hidden on release. The
 * listener hears a letter only when the touched letter changes.
 */
package com.teldatro.framework.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarTest {

	@Test
	public void reportsTheLetterTouchedAndShowsItWhileTouching() {
		SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
		TextView hint = new TextView(RuntimeEnvironment.getApplication());
		sideBar.setTextView(hint);
		final List<String> letters = new ArrayList<>();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				letters.add(letter);
			}
		});
		// 27 rows of 10 px: A-Z, then #.
		sideBar.layout(0, 0, 20, 270);

		// y 15 lies in row 15 / 10 = 1, the second row, so the letter is B.
		touch(sideBar, MotionEvent.ACTION_DOWN, 15);
		assertEquals("B", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		// y 18 is still in row 1, so B is not reported a second time.
		touch(sideBar, MotionEvent.ACTION_MOVE, 18);
		// y 265 lies in row 26, the last row, which is "#".
		touch(sideBar, MotionEvent.ACTION_MOVE, 265);
		// Lifting the finger reports no letter and sets the hint to INVISIBLE.
		touch(sideBar, MotionEvent.ACTION_UP, 265);

		assertEquals(Arrays.asList("B", "#"), letters);
		assertEquals(View.INVISIBLE, hint.getVisibility());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x 10 lies inside the 20 px width. The event is dispatched directly to the view and
		// recycled once it has been handled.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
