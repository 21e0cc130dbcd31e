/*
 * Multiplies dp by the display density to give pixels, e.g. 10 dp at density 3 is 30.
 */
package com.teldatro.framework.progressbar;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public final class a_2 {

	private a_2() {
	}

	/**
	 * dp 转 px
	 */
	public static float a(Resources resources, float dp) {
		return dp * resources.getDisplayMetrics().density;
	}
}
