/*
 * Pull-to-refresh scroll view that reports each scroll change to one listener, after the
 * superclass has handled it.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.teldatro.framework.p2r.PullToRefreshScrollView;

/**
 * 可监听滚动的下拉刷新 ScrollView。<br/>
 * 回调的是刷新控件自身的滚动位置：下拉时 y 为负数，复位后为 0。
 */
public class ObservableScrollView extends PullToRefreshScrollView {

	/**
	 * Optional; while it is null, changes are not reported.
	 */
	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// Passes this view along, so one listener can tell several scroll views apart.
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
