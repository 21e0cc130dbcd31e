package com.teldatro.framework.xpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teldatro.framework.xpager.indicator.slidebar.SlideBar;

/**
 * A row of tabs sharing the width equally. The selected tab gets the slide bar under it and the
 * transition's selected look; while the pager scrolls both move between the two tabs.
 */
public class FixedIndicatorView extends LinearLayout {

	/**
	 * Styles a tab: selectPercent is 1 for the selected tab, 0 for the others, in between while
	 * the pager scrolls.
	 */
	public interface OnTransitionListener {
		void onTransition(View view, int position, float selectPercent);
	}

	/**
	 * Told when the user taps a tab.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(View selectItemView, int select, int preSelect);
	}

	private IndicatorHelper.PagerAdapter adapter;
	private OnTransitionListener onTransitionListener;
	private OnItemSelectedListener onItemSelectedListener;
	private SlideBar slideBar;
	private int currentItem;
	/** Position and offset of the pager scroll, for the slide bar. */
	private int scrollPosition;
	private float scrollOffset;

	public FixedIndicatorView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setAdapter(IndicatorHelper.PagerAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		int count = adapter.getTabCount();
		for (int i = 0; i < count; i++) {
			View tab = adapter.getTabView(i, null, this);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int preSelect = currentItem;
					setCurrentItem(position);
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(v, position, preSelect);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (currentItem >= count) {
			currentItem = 0;
		}
		setCurrentItem(currentItem);
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		onTransitionListener = listener;
		updateTabs();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setSlideBar(SlideBar slideBar) {
		this.slideBar = slideBar;
		setWillNotDraw(false);
		invalidate();
	}

	public void setCurrentItem(int item) {
		currentItem = item;
		scrollPosition = item;
		scrollOffset = 0;
		updateTabs();
		invalidate();
	}

	/**
	 * Follows the pager while it scrolls from position towards position + 1.
	 */
	public void onPageScrolled(int position, float positionOffset) {
		scrollPosition = position;
		scrollOffset = positionOffset;
		updateTabs();
		invalidate();
	}

	private void updateTabs() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			float percent = 0;
			if (i == scrollPosition) {
				percent = 1 - scrollOffset;
			} else if (i == scrollPosition + 1) {
				percent = scrollOffset;
			}
			getChildAt(i).setSelected(i == currentItem);
			if (onTransitionListener != null) {
				onTransitionListener.onTransition(getChildAt(i), i, percent);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (slideBar == null || scrollPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(scrollPosition);
		float left = tab.getLeft() + tab.getWidth() * scrollOffset;
		slideBar.draw(canvas, left, left + tab.getWidth(), getHeight());
	}
}
