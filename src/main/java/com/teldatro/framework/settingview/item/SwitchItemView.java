/*
 * A settings row with an on/off switch on its right. The constructor hides the inherited subtitle
 * and arrow views and appends a Switch. The public methods pass the checked state and its listener
 * straight through to that switch.
 */
package com.teldatro.framework.settingview.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.teldatro.framework.R;

/**
 * 带开关的设置行：右侧为开关，不显示副标题和箭头
 */
public class SwitchItemView extends BasicItemViewH {

	private Switch switchView;

	public SwitchItemView(Context context) {
		this(context, null);
	}

	public SwitchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		subTitleView.setVisibility(View.GONE);
		arrowView.setVisibility(View.GONE);
		switchView = new Switch(context);
		// A fixed id lets the switch be found with findViewById and lets the view system save and
		// restore its checked state.
		switchView.setId(R.id.setting_view_switch_item_switch);
		// Added after the views the base class has already placed, so the switch comes last in the
		// row.
		addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}

	public boolean isChecked() {
		return switchView.isChecked();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setSubTitle(String subTitle) {
		// A switch row has no subtitle.
	}

	@Override
	public void setArrowVisible(boolean visible) {
		// A switch row has no arrow.
	}
}
