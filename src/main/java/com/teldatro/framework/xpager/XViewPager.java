/*
 * ViewPager subclass that adds nothing of its own; both constructors only call ViewPager's.
 */
package com.teldatro.framework.xpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager paired with an indicator through {@link com.teldatro.framework.xpager.indicator.IndicatorHelper}.
 */
public class XViewPager extends ViewPager {

	public XViewPager(Context context) {
		super(context);
	}

	public XViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
