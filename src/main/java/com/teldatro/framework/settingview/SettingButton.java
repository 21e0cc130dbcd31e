/*
 * Shows a single settings row: setAdapter takes a SettingItemGroup, fills its row view with the
 * item's data, forwards clicks and switch changes to the listeners held here, and adds the row as
 * the only child. The listeners are read when an event fires, so they may be set before or after
 * setAdapter. The other setters reach the row through the stored group and do nothing before
 * setAdapter has run.
 */
package com.teldatro.framework.settingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.item.SwitchItemView;
import com.teldatro.framework.settingview.model.SettingItemGroup;

/**
 * 单个设置行。setAdapter 给出行的数据和视图；点击回调 OnSettingButtonClickListener，
 * 开关行的开关变化回调 SwitchListener。
 */
public class SettingButton extends LinearLayout {

	private SettingItemGroup itemGroup;
	private OnSettingButtonClickListener clickListener;
	private SwitchListener switchListener;

	public interface OnSettingButtonClickListener {
		void onClick();
	}

	/**
	 * Adds no method; its implementations go wherever an OnSettingButtonClickListener is taken.
	 */
	public interface ClickListener extends OnSettingButtonClickListener {
	}

	public interface SwitchListener {
		void onSwitchChanged(boolean check);
	}

	public SettingButton(Context context) {
		this(context, null);
	}

	public SettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSettingButtonClickListener(OnSettingButtonClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnSettingButtonSwitchListener(SwitchListener listener) {
		this.switchListener = listener;
	}

	public void setAdapter(SettingItemGroup itemGroup) {
		this.itemGroup = itemGroup;
		// Drops the previous row first, so calling setAdapter again replaces the row rather than
		// stacking a second one.
		removeAllViews();
		BasicItemViewH itemView = itemGroup.getItemView();
		// A group without a view leaves the button empty, but the group is still stored for the
		// setters below.
		if (itemView == null) {
			return;
		}
		itemView.fillData(itemGroup.getItem());
		// Only clickable rows forward taps; other rows get no click listener from this method.
		if (itemGroup.isClickable()) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick();
					}
				}
			});
		}
		// Switch rows also forward checked changes, with the listener looked up on each change.
		if (itemView instanceof SwitchItemView) {
			((SwitchItemView) itemView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (switchListener != null) {
						switchListener.onSwitchChanged(isChecked);
					}
				}
			});
		}
		addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Writes both the item and its view, so a later fillData from the same item keeps the new
	 * subtitle.
	 */
	public void setSubtitle(String subTitle) {
		if (itemGroup != null) {
			if (itemGroup.getItem() != null) {
				itemGroup.getItem().setSubTitle(subTitle);
			}
			if (itemGroup.getItemView() != null) {
				itemGroup.getItemView().setSubTitle(subTitle);
			}
		}
	}

	public void updateSubTitle(String subTitle) {
		setSubtitle(subTitle);
	}

	public void setArrowVisible(boolean visible) {
		if (itemGroup != null && itemGroup.getItemView() != null) {
			itemGroup.getItemView().setArrowVisible(visible);
		}
	}

	/**
	 * 设置开关行的开关状态
	 */
	public void setChecked(boolean checked) {
		// A row that is not a switch ignores the call.
		if (itemGroup != null && itemGroup.getItemView() instanceof SwitchItemView) {
			((SwitchItemView) itemGroup.getItemView()).setChecked(checked);
		}
	}

	/**
	 * 设置标题颜色
	 * @param colorResId 颜色资源 id
	 */
	public void setItemColor(int colorResId) {
		if (itemGroup != null && itemGroup.getItemView() != null) {
			// Takes a colour resource id, not a colour value, and resolves it before it reaches
			// the title.
			itemGroup.getItemView().setTitleColor(getResources().getColor(colorResId));
		}
	}
}
