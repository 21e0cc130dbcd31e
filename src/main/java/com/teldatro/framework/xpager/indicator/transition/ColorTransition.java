package com.teldatro.framework.xpager.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teldatro.framework.xpager.indicator.FixedIndicatorView;

/**
 * Blends a tab's text colour from the unselected colour to the selected one as it gets selected.
 */
public class ColorTransition implements FixedIndicatorView.OnTransitionListener {

	private int selectColor;
	private int unSelectColor;

	/**
	 * @param selectColorId   colour resource of the selected tab
	 * @param unSelectColorId colour resource of the other tabs
	 */
	@SuppressWarnings("deprecation")
	public ColorTransition build(Context context, int selectColorId, int unSelectColorId) {
		selectColor = context.getResources().getColor(selectColorId);
		unSelectColor = context.getResources().getColor(unSelectColorId);
		return this;
	}

	@Override
	public void onTransition(View view, int position, float selectPercent) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(blend(unSelectColor, selectColor, selectPercent));
		}
	}

	private static int blend(int from, int to, float percent) {
		int a = mix(from >>> 24, to >>> 24, percent);
		int r = mix((from >> 16) & 0xff, (to >> 16) & 0xff, percent);
		int g = mix((from >> 8) & 0xff, (to >> 8) & 0xff, percent);
		int b = mix(from & 0xff, to & 0xff, percent);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int mix(int from, int to, float percent) {
		return Math.round(from + (to - from) * percent);
	}
}
