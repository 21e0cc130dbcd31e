/*
 * Shows a horizontally scrolling breadcrumb row of directory names, kept as TextViews in one
 * horizontal LinearLayout. addDirectory appends an entry tagged with its directory id and then
 * scrolls to the right end. Tapping an entry first removes every entry after it, then hands that
 * entry's tag to the listener. getBackTag removes the last entry unless only the root is left, and
 * returns the tag of the entry that is now last. The order of the container's children is the path
 * from the root and is the only state.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 目录导航条：根目录在最左边，每打开一级目录就在右边追加一项。<br/>
 * 点击某一项会移除它右边的所有项，再把该项的 tag 回调给 OnDirClickListener。
 */
public class DirectoryLayout extends HorizontalScrollView {

	/**
	 * A HorizontalScrollView takes a single direct child, so every entry goes into this row.
	 */
	private LinearLayout container;
	private OnDirClickListener onDirClickListener;

	public interface OnDirClickListener {
		void onClick(String tag);
	}

	public DirectoryLayout(Context context) {
		this(context, null);
	}

	public DirectoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// WRAP_CONTENT width lets the row grow wider than the view, which is what makes it scroll.
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnDirClickListener(OnDirClickListener listener) {
		this.onDirClickListener = listener;
	}

	/**
	 * 追加一级目录
	 * @param name 显示的名称
	 * @param tag 目录 id，点击时回调
	 */
	public void addDirectory(String name, String tag) {
		TextView item = new TextView(getContext());
		// Entries after the root are led by an arrow.
		item.setText(container.getChildCount() == 0 ? name : "> " + name);
		item.setTag(tag);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		item.setTextColor(Color.DKGRAY);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// 8dp in pixels; at density 2.0 this gives 16 px on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		item.setPadding(padding, 0, padding, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps entries 0 to the tapped index; with four entries, tapping index 1 removes
				// indexes 3 and 2.
				removeAfter(container.indexOfChild(v));
				if (onDirClickListener != null) {
					onDirClickListener.onClick((String) v.getTag());
				}
			}
		});
		container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Posted so the scroll runs after the new entry has been laid out and counts toward the
		// scroll range.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 返回上一级：移除最后一项（根目录除外），返回此时最后一项的 tag
	 */
	public String getBackTag() {
		int count = container.getChildCount();
		if (count == 0) {
			return null;
		}
		// With only the root left nothing is removed, and the root's tag is returned again.
		if (count > 1) {
			container.removeViewAt(count - 1);
		}
		return (String) container.getChildAt(container.getChildCount() - 1).getTag();
	}

	public String getCurrentTag() {
		return getBackTag();
	}

	/**
	 * 目录项的个数，包括根目录
	 */
	public int getContainterChildCount() {
		return container.getChildCount();
	}

	private void removeAfter(int index) {
		// Removes from the end until index + 1 entries remain; when the tapped entry is already
		// last, nothing is removed.
		while (container.getChildCount() > index + 1) {
			container.removeViewAt(container.getChildCount() - 1);
		}
	}
}
