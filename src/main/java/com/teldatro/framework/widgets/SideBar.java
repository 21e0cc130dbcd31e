/*
 * Letter index strip that draws the 27 entries of LETTERS in equal bands down its height and maps
 * the touch position to a band. dispatchTouchEvent stores the touched band in choose, and only
 * when that band changes does it notify the listener and fill the optional TextView. While
 * touched, the strip gets a dark tint; on up or cancel it clears choose, removes the tint and
 * hides the TextView. onDraw reads choose to colour and bold the touched letter.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A-Z 与 #，自上而下等高排列。<br/>
 * 手指按下或滑到某个字母时回调 OnLetterChangedListener，并在 setTextView 给出的 TextView 中显示该字母，
 * 松手后隐藏。
 */
public class SideBar extends View {

	/**
	 * Array order is band order, from top to bottom.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnLetterChangedListener onLetterChangedListener;
	private TextView textView;
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public interface OnLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
		this.onLetterChangedListener = listener;
	}

	/**
	 * 触摸时显示当前字母的 TextView
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// A 540 px strip gives 20 px per band.
		float singleHeight = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		// The text size is the smaller of 80% of a band and 12sp, so letters shrink on short
		// strips.
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x86, 0xe6) : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// ascent is negative, so subtracting half of descent + ascent centres each glyph
			// vertically in its band.
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A touch at y 250 on a 540 px strip gives 250 / 540 * 27 = 12.5, truncated to 12, which
		// is "M".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.argb(0x40, 0, 0, 0));
			// Repeated moves inside one band raise no callbacks; indexes outside 0..26 are
			// ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onLetterChangedListener != null) {
					onLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Always consumes the event, so the later moves and the up event keep coming to this view.
		return true;
	}
}
