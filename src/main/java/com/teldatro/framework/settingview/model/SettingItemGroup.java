/*
 * Pairs one SettingItem with the BasicItemViewH that shows it, plus two row flags. setItemData,
 * setSettingItem and addItem all just replace the single item, so a group holds at most one.
 */
package com.teldatro.framework.settingview.model;

import com.teldatro.framework.settingview.item.BasicItemViewH;

/**
 * 一个设置行：数据 SettingItem 加上显示它的视图，以及是否可点击、是否在下方显示分隔线
 */
public class SettingItemGroup {

	private SettingItem item;
	private BasicItemViewH itemView;
	/**
	 * Both flags start true, so a new row is clickable and shows its divider until told otherwise.
	 */
	private boolean clickable = true;
	private boolean dividerVisible = true;

	public SettingItem getItem() {
		return item;
	}

	public void setItem(SettingItem item) {
		this.item = item;
	}

	public void setItemData(SettingItem item) {
		setItem(item);
	}

	public void setSettingItem(SettingItem item) {
		setItem(item);
	}

	/**
	 * Replaces the current item rather than adding another one.
	 */
	public void addItem(SettingItem item) {
		setItem(item);
	}

	public BasicItemViewH getItemView() {
		return itemView;
	}

	public void setItemView(BasicItemViewH itemView) {
		this.itemView = itemView;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isDividerVisible() {
		return dividerVisible;
	}

	public void setDividerVisible(boolean dividerVisible) {
		this.dividerVisible = dividerVisible;
	}
}
