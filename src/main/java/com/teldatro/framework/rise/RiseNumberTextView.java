/*
 * Counts its text up from 0 to a target over a set duration; withNumber and setDuration only store
 * values and return this for chaining, and start builds a new animator from whatever they last
 * stored.
 */
package com.teldatro.framework.rise;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从 0 滚动增长到目标值的 TextView。使用方法：withNumber(n).setDuration(ms).start()
 */
public class RiseNumberTextView extends TextView {

	private int number;
	private long duration = 1000L;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		return this;
	}

	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofInt(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields Integer values, so the text shows whole numbers only; a negative
				// target counts down from 0.
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
