/*
 * Checks both ways a PullToRefreshListView starts a refresh: calling setRefreshing, and dragging
 * the list down by touch. createList sets Mode.BOTH and a listener that writes "down" or "up" to
 * calls for each callback, so each test reads the count and order of callbacks from that list.
 */
package com.teldatro.framework.p2r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens reload through the pull-down listener: from setRefreshing and from a pull.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * Each test builds its own view. Because JUnit makes a new test instance per test, calls also
	 * starts empty each time.
	 */
	private PullToRefreshListView createList() {
		PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		view.setMode(PullToRefreshBase.Mode.BOTH);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		return view;
	}

	@Test
	public void setRefreshingCallsPullDownOnceUntilComplete() {
		PullToRefreshListView view = createList();
		ListView listView = view.getRefreshableView();
		// The ListView returned by getRefreshableView is a direct child of the pull-to-refresh
		// view.
		assertSame(view, listView.getParent());

		view.setRefreshing();
		// This second call comes while a refresh is still running, so it must not call the
		// listener again, and the count stays at 1.
		view.setRefreshing();
		assertEquals(1, calls.size());
		assertEquals("down", calls.get(0));
		assertTrue(view.isRefreshing());

		// onRefreshComplete clears the refreshing state, so the next setRefreshing calls pull-down
		// again and the count becomes 2.
		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		view.setRefreshing();
		assertEquals(2, calls.size());
	}

	@Test
	public void pullingTheListDownCallsPullDown() {
		PullToRefreshListView view = createList();
		List<String> items = new ArrayList<String>();
		// Fifty rows give the list real content to drag.
		for (int i = 0; i < 50; i++) {
			items.add("item " + i);
		}
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, items));
		// Measuring and laying out at 480x800 gives the view a real size, so the touch positions
		// below fall inside it.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		long time = SystemClock.uptimeMillis();
		// All events share one time, and x stays at 240. The finger goes down at y 100, then moves
		// in 20 px steps to 700 (30 moves), a drag of 600 px downward.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 240, 100, 0));
		for (int y = 120; y <= 700; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		// After the release, exactly one callback, pull-down, has been made, and the view is still
		// refreshing until onRefreshComplete.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 240, 700, 0));

		assertEquals(1, calls.size());
		assertEquals("down", calls.get(0));
		assertTrue(view.isRefreshing());
	}
}
