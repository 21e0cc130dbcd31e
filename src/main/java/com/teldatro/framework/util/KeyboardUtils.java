/*
 * Small UI helpers: short toasts, showing and hiding the soft keyboard for a view, a process-wide
 * click debounce, and measuring the full content height of a ListView. Each alias method forwards
 * to a single implementation.
 */
package com.teldatro.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class KeyboardUtils {

	/**
	 * Shared by every caller of isFastClick, so clicks on different buttons debounce each other.
	 * Because it starts at 0, the first call is accepted for any normal interval.
	 */
	private static long lastClickTime = 0;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}

	public static void showHint(Context context, String message) {
		showToast(context, message);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view serves only to supply the window token whose keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Context context, View view) {
		hideSoftInput(context, view);
	}

	public static void showSoftInput(Context context, View view) {
		// Focus is requested first because the input method shows for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKeyboard(Context context, View view) {
		showSoftInput(context, view);
	}

	// True when the previous accepted click was less than interval ms ago; otherwise this click
	// is accepted and remembered
	public static synchronized boolean isFastClick(long interval) {
		long time = System.currentTimeMillis();
		// With interval 500, after a click accepted at 1000 a call at 1300 returns true and leaves
		// the time unchanged. A call at 1600 then returns false and becomes the new reference.
		if (time - lastClickTime < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isFastDoubleClick(long interval) {
		return isFastClick(interval);
	}

	// Height of all rows plus dividers, to size a popup around the whole list
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A fresh view is made for each position, with no recycling, so the cost grows with
			// the row count.
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 for both specs leaves width and height unspecified, so rows whose
			// height depends on the list width may measure differently than on screen.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// n rows have n-1 dividers: 3 rows of 40 px with a 2 px divider give 120 + 4 = 124.
		if (count > 1) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		return totalHeight;
	}

	public static int measureListHeight(ListView listView) {
		return getListViewHeight(listView);
	}
}
