/*
 * Draws a ring progress indicator: an inner filled disc, a finished arc sized by progress over
 * max, the rest of the ring in a second colour, and centred prefix, progress and suffix text with
 * an optional smaller line below. Values come from styled attributes at construction and from
 * setters, each of which invalidates so onDraw repaints from the fields. onDraw recomputes all
 * geometry from the current size on every pass.
 */
package com.teldatro.framework.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teldatro.framework.R;

/**
 * 圆环进度条：已完成部分与未完成部分用不同颜色的圆弧绘制，中间显示 前缀+进度+后缀，
 * 下方可显示一行小字。
 */
public class DonutProgress extends View {

	private Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint innerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	private int progress;
	private int max;
	private int finishedStrokeColor;
	private int unfinishedStrokeColor;
	private float finishedStrokeWidth;
	private float unfinishedStrokeWidth;
	private int innerBackgroundColor;
	private int startingDegree;
	private float textSize;
	private int textColor;
	private String prefixText;
	private String suffixText;
	private String innerBottomText;
	private float innerBottomTextSize;
	private int innerBottomTextColor;
	private boolean showText;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The default stroke is 10 dp in pixels, e.g. 30 px at density 3.
		float defaultStroke = a_2.a(getResources(), 10);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyleAttr, 0);
		progress = a.getInt(R.styleable.DonutProgress_donut_progress, 0);
		max = a.getInt(R.styleable.DonutProgress_donut_max, 100);
		finishedStrokeColor = a.getColor(R.styleable.DonutProgress_donut_finished_color, Color.rgb(66, 145, 241));
		unfinishedStrokeColor = a.getColor(R.styleable.DonutProgress_donut_unfinished_color, Color.rgb(204, 204, 204));
		finishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width, defaultStroke);
		unfinishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width, defaultStroke);
		innerBackgroundColor = a.getColor(R.styleable.DonutProgress_donut_background_color, Color.TRANSPARENT);
		startingDegree = a.getInt(R.styleable.DonutProgress_donut_circle_starting_degree, 0);
		textSize = a.getDimension(R.styleable.DonutProgress_donut_text_size, sp(18));
		textColor = a.getColor(R.styleable.DonutProgress_donut_text_color, Color.rgb(66, 145, 241));
		prefixText = a.getString(R.styleable.DonutProgress_donut_prefix_text);
		// Only a missing suffix attribute falls back to a percent sign; a given value is used as
		// it is.
		suffixText = a.hasValue(R.styleable.DonutProgress_donut_suffix_text)
				? a.getString(R.styleable.DonutProgress_donut_suffix_text) : "%";
		innerBottomText = a.getString(R.styleable.DonutProgress_donut_inner_bottom_text);
		innerBottomTextSize = a.getDimension(R.styleable.DonutProgress_donut_inner_bottom_text_size, sp(18));
		innerBottomTextColor = a.getColor(R.styleable.DonutProgress_donut_inner_bottom_text_color, Color.rgb(66, 145, 241));
		showText = a.getBoolean(R.styleable.DonutProgress_donut_show_text, true);
		// Returns the typed array to its pool, so every attribute must be read before this line.
		a.recycle();
	}

	/**
	 * Not clamped to 0..max; onDraw turns the value straight into a sweep angle.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setFinishedStrokeColor(int color) {
		this.finishedStrokeColor = color;
		invalidate();
	}

	public void setUnfinishedStrokeColor(int color) {
		this.unfinishedStrokeColor = color;
		invalidate();
	}

	public void setFinishedStrokeWidth(float width) {
		this.finishedStrokeWidth = width;
		invalidate();
	}

	public void setUnfinishedStrokeWidth(float width) {
		this.unfinishedStrokeWidth = width;
		invalidate();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
	}

	public void setTextSize(float size) {
		this.textSize = size;
		invalidate();
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
		invalidate();
	}

	public void setInnerBottomTextSize(float size) {
		this.innerBottomTextSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the thicker stroke insets the arc rectangle so the stroke stays inside the view,
		// e.g. strokes of 30 and 20 px give 15.
		float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2f;
		// The ring fits the shorter side and is centred along the longer one: a 400 by 300 view
		// gives size 300, left 50 and top 0.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		rect.set(left + delta, top + delta, left + size - delta, top + size - delta);

		innerCirclePaint.setColor(innerBackgroundColor);
		// The disc radius reaches the stroke's centre line, the same radius as the arcs, so the
		// strokes cover its edge.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - delta, innerCirclePaint);

		// The sweep is progress as a share of a full turn: 25 of 100 gives 90 degrees; a max of
		// zero or less draws no finished arc and a full unfinished ring.
		float sweep = max > 0 ? progress * 360f / max : 0f;
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setColor(finishedStrokeColor);
		finishedPaint.setStrokeWidth(finishedStrokeWidth);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setColor(unfinishedStrokeColor);
		unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
		// Angles start at the top, turned by startingDegree.
		canvas.drawArc(rect, -90 + startingDegree, sweep, false, finishedPaint);
		// Starts where the finished arc ends and covers what is left of 360 degrees, so the two
		// arcs close the ring.
		canvas.drawArc(rect, -90 + startingDegree + sweep, 360 - sweep, false, unfinishedPaint);

		if (showText) {
			String text = (prefixText == null ? "" : prefixText) + progress + (suffixText == null ? "" : suffixText);
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
			// Ascent is negative, so this sum shifts the baseline to centre the ascent to descent
			// span: ascent -40 and descent 10 put the baseline 15 px below the view's centre.
			float textHeight = textPaint.descent() + textPaint.ascent();
			canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2f, (getHeight() - textHeight) / 2f, textPaint);
			if (!TextUtils.isEmpty(innerBottomText)) {
				innerBottomTextPaint.setColor(innerBottomTextColor);
				innerBottomTextPaint.setTextSize(innerBottomTextSize);
				// Baseline of the lower line: ring bottom minus twice the inset and an eighth of
				// the size, e.g. top 0, size 300, delta 15 gives 300 - 30 - 37.5 = 232.5.
				float bottom = top + size - delta * 2 - size / 8f;
				canvas.drawText(innerBottomText, (getWidth() - innerBottomTextPaint.measureText(innerBottomText)) / 2f,
						bottom, innerBottomTextPaint);
			}
		}
	}

	private float sp(float value) {
		// Sp units follow the user's font scale as well as the display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}
}
