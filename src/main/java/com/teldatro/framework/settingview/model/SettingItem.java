/*
 * Plain data for one settings row: icon, title, subtitle and subtitle colour, where setDrawable
 * and setSubtitle only forward to setIcon and setSubTitle.
 */
package com.teldatro.framework.settingview.model;

import android.graphics.drawable.Drawable;

/**
 * 设置项的数据：图标、标题、副标题及副标题颜色
 */
public class SettingItem {

	private Drawable icon;
	private String title;
	private String subTitle;
	/**
	 * 0 keeps the item view's own subtitle colour.
	 */
	private int subtitleColor;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setDrawable(Drawable drawable) {
		setIcon(drawable);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setSubtitle(String subtitle) {
		setSubTitle(subtitle);
	}

	/**
	 * Returns 0 until setSubtitleColor is called, because an int field starts at 0.
	 */
	public int getSubtitleColor() {
		return subtitleColor;
	}

	public void setSubtitleColor(int color) {
		this.subtitleColor = color;
	}
}
