/*
 * List view that measures its height to fit all of its rows, so the whole list shows inside a
 * scrolling parent.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度按全部内容测量，用于嵌套在 ScrollView 中。
 */
public class NoneScrollListView extends ListView {

	public NoneScrollListView(Context context) {
		super(context);
	}

	public NoneScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoneScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The size is Integer.MAX_VALUE >> 2 because a measure spec keeps its mode in the top two bits
	 * and its size in the remaining 30.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size lets every row be measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
