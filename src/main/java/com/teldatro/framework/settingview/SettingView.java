/*
 * Stacks settings rows vertically from a list of SettingItemGroups: setAdapter copies the list,
 * fills each group's row view, adds it with an optional divider, and a tap on a clickable row
 * reports its index in that list. The index-based setters read the copied list, so an index counts
 * groups, not child views; dividers and rows without a view do not shift it.
 */
package com.teldatro.framework.settingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.model.SettingItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组设置行，自上而下按 setAdapter 列表的顺序排列。点击可点击的行时回调它的位置。
 */
public class SettingView extends LinearLayout {

	/**
	 * A copy of the groups last set; callers reuse and clear their own list afterwards.
	 */
	private List<SettingItemGroup> itemGroups = new ArrayList<SettingItemGroup>();
	private OnSettingViewItemClickListener itemClickListener;

	public interface OnSettingViewItemClickListener {
		void onItemClick(int position);
	}

	public interface ItemClickListener extends OnSettingViewItemClickListener {
	}

	public SettingView(Context context) {
		this(context, null);
	}

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSettingViewItemClickListener(OnSettingViewItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setAdapter(List<SettingItemGroup> groups) {
		itemGroups = new ArrayList<SettingItemGroup>(groups);
		// Clears earlier rows and dividers so a second setAdapter replaces them.
		removeAllViews();
		int size = itemGroups.size();
		for (int i = 0; i < size; i++) {
			// Copied per row so each listener reports its own index; a skipped row still uses up
			// an index.
			final int position = i;
			SettingItemGroup group = itemGroups.get(i);
			BasicItemViewH itemView = group.getItemView();
			if (itemView == null) {
				continue;
			}
			itemView.fillData(group.getItem());
			if (group.isClickable()) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(position);
						}
					}
				});
			}
			addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// No divider after the last group, e.g. three groups give at most two; a group without
			// a view gets none, as the loop has moved on.
			if (i < size - 1 && group.isDividerVisible()) {
				View divider = new View(getContext());
				divider.setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
				// Height 1 is one raw pixel, not a dp value.
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
		}
	}

	/**
	 * 修改第 index 行的副标题
	 */
	public void setItemSubTitle(String subTitle, int index) {
		// Indexes outside the list are ignored rather than raising an error.
		if (index >= 0 && index < itemGroups.size()) {
			SettingItemGroup group = itemGroups.get(index);
			if (group.getItem() != null) {
				group.getItem().setSubTitle(subTitle);
			}
			if (group.getItemView() != null) {
				group.getItemView().setSubTitle(subTitle);
			}
		}
	}

	public void updateSubTitle(String subTitle, int index) {
		setItemSubTitle(subTitle, index);
	}

	/**
	 * 设置第 index 行副标题的颜色
	 * @param colorResId 颜色资源 id
	 */
	public void setItemTextColor(int colorResId, int index) {
		if (index >= 0 && index < itemGroups.size() && itemGroups.get(index).getItemView() != null) {
			// Resolves the resource id to a colour and changes only the subtitle colour of that
			// row.
			itemGroups.get(index).getItemView().setSubTitleColor(getResources().getColor(colorResId));
		}
	}
}
