/*
 * ViewPager whose swipe paging can be turned off; while pagingEnabled is false, both touch hooks
 * return false without consulting ViewPager.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的 ViewPager。禁止后只能通过 setCurrentItem 切换页面。
 */
public class NoneScrollPager extends ViewPager {

	private boolean pagingEnabled = true;

	public NoneScrollPager(Context context) {
		super(context);
	}

	public NoneScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short-circuit skips super entirely, so the pager neither intercepts
		// nor tracks the gesture.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
