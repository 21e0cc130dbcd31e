/*
 * RadioGroup that lays its buttons out side by side; both constructors set horizontal orientation
 * after the superclass has read any XML attributes.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择控件：横向排列的 RadioGroup，每一段是一个 RadioButton。
 */
public class SegmentGroup extends RadioGroup {

	public SegmentGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
