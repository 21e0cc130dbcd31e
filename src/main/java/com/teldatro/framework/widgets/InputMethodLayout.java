package com.teldatro.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听输入法弹出与收起的布局。窗口需设置 adjustResize，键盘弹出时布局变矮，收起时恢复。
 */
public class InputMethodLayout extends RelativeLayout {

	private OnSizeChangedListener onSizeChangedListener;

	public interface OnSizeChangedListener {
		/**
		 * @param showOrHide true 输入法弹出，false 收起
		 * @param w 布局当前的宽
		 * @param h 布局当前的高
		 */
		void onSizeChanged(boolean showOrHide, int w, int h);
	}

	public InputMethodLayout(Context context) {
		super(context);
	}

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a height change at the same width is the keyboard; the first layout has oldh 0.
		if (onSizeChangedListener != null && oldw == w && oldh != 0 && h != oldh) {
			onSizeChangedListener.onSizeChanged(h < oldh, w, h);
		}
	}
}
