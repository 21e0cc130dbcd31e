package com.teldatro.framework.xpager.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A coloured bar drawn under the selected tab of an indicator.
 */
public class SlideBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;

	/**
	 * @param color  the bar colour
	 * @param height the bar height in pixels
	 */
	public SlideBar(Context context, int color, int height) {
		this.height = height;
		paint.setColor(color);
	}

	/**
	 * Draws the bar from left to right, resting on bottom.
	 */
	public void draw(Canvas canvas, float left, float right, int bottom) {
		canvas.drawRect(left, bottom - height, right, bottom, paint);
	}
}
