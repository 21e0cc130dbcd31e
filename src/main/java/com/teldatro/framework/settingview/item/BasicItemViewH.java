/*
 * Builds a settings row in code: a hidden 24 dp icon, a title that takes the spare width, a grey
 * subtitle and a ">" arrow, laid out left to right on a white background that turns grey while
 * pressed. fillData copies a SettingItem into these views and the setters change single parts
 * afterwards; subclasses reach the child views through the protected fields.
 */
package com.teldatro.framework.settingview.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.R;
import com.teldatro.framework.settingview.model.SettingItem;

/**
 * 横向设置行：图标、标题，右侧为副标题和箭头
 */
public class BasicItemViewH extends LinearLayout {

	protected ImageView iconView;
	protected TextView titleView;
	protected TextView subTitleView;
	protected TextView arrowView;

	public BasicItemViewH(Context context) {
		this(context, null);
	}

	public BasicItemViewH(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Rows stay at least 48 dp tall even when every text is empty.
		setMinimumHeight(dp(48));
		setPadding(dp(12), 0, dp(12), 0);
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable picks the first matching entry and the empty state set matches any
		// state, so the pressed entry must be added first or it would never show.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
		background.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		setBackgroundDrawable(background);

		iconView = new ImageView(context);
		iconView.setId(R.id.setting_view_basic_item_h_icon);
		// Hidden until fillData gets an icon; GONE takes no space, so the title starts at the left
		// padding.
		iconView.setVisibility(View.GONE);
		LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
		iconParams.rightMargin = dp(12);
		addView(iconView, iconParams);

		titleView = new TextView(context);
		titleView.setId(R.id.setting_view_basic_item_h_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		titleView.setSingleLine(true);
		// Width 0 with weight 1 gives the title whatever width is left after the subtitle and
		// arrow are measured.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		subTitleView = new TextView(context);
		subTitleView.setId(R.id.setting_view_basic_item_h_subtitle);
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subTitleView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		subTitleView.setSingleLine(true);
		addView(subTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		arrowView = new TextView(context);
		arrowView.setId(R.id.setting_view_basic_item_h_arrow);
		arrowView.setText(">");
		arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		arrowView.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
		LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.leftMargin = dp(8);
		addView(arrowView, arrowParams);
	}

	/**
	 * 显示一个设置项的数据
	 */
	public void fillData(SettingItem item) {
		// A null item leaves the row as it was.
		if (item == null) {
			return;
		}
		if (item.getIcon() != null) {
			iconView.setImageDrawable(item.getIcon());
			iconView.setVisibility(View.VISIBLE);
		} else {
			// Hidden again so filling the row with an iconless item removes an icon shown earlier.
			iconView.setVisibility(View.GONE);
		}
		titleView.setText(item.getTitle());
		setSubTitle(item.getSubTitle());
		// Zero counts as no colour given, so the current subtitle colour stays; fully transparent
		// black, whose value is 0, cannot be set this way.
		if (item.getSubtitleColor() != 0) {
			subTitleView.setTextColor(item.getSubtitleColor());
		}
	}

	public void setSubTitle(String subTitle) {
		subTitleView.setText(subTitle);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setSubTitleColor(int color) {
		subTitleView.setTextColor(color);
	}

	public void setArrowVisible(boolean visible) {
		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected int dp(float value) {
		// The cast truncates toward zero, e.g. 12 dp at density 1.5 is 18 px, while 0.5 dp at
		// density 1 becomes 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
