/*
 * Converts between dp, sp and pixels with the display metrics of the given Context, and reports
 * the current screen orientation.
 */
package com.teldatro.framework.util;

import android.content.Context;
import android.content.res.Configuration;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest int: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5, and 10 dp gives 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, so sp sizes follow it while dp
		// sizes do not.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	// Text sizes in sp to pixels
	public static int toPixels(Context context, float spValue) {
		return sp2px(context, spValue);
	}

	/**
	 * The orientation can be neither landscape nor portrait, so isLandscape and isPortrait may
	 * both return false.
	 */
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
