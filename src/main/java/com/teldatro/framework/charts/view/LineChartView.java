/*
 * Renders a LineChartData as a static chart. Each draw scans all points for the data range, widens
 * it to take in the base value when any line is filled, and builds the label list of each of the
 * four axes. Those labels set how much room the plot rectangle leaves on each side, and every
 * value is mapped into that rectangle linearly; axes are drawn first and lines on top, in list
 * order. Nothing is cached between draws, so edits to the data object show on the next invalidate.
 */
package com.teldatro.framework.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teldatro.framework.charts.model.Axis;
import com.teldatro.framework.charts.model.AxisValue;
import com.teldatro.framework.charts.model.Line;
import com.teldatro.framework.charts.model.LineChartData;
import com.teldatro.framework.charts.model.PointValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the lines of a {@link LineChartData} over its whole value range, with the axes' labels,
 * grid lines and separation lines around it.
 */
public class LineChartView extends View {

	private static final int AXIS_COLOR = 0xFF888888;
	private static final int GRID_COLOR = 0xFFDDDDDD;
	/** Labels generated for an axis without values. */
	private static final int AUTO_LABEL_COUNT = 5;

	private LineChartData data;
	private boolean zoomEnabled = true;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisLinePaint = new Paint();
	private final Path path = new Path();
	private final RectF chartRect = new RectF();

	/**
	 * Filled by computeRange on every draw; toX and toY read them, so they are only valid after it
	 * returns true.
	 */
	private float minX, maxX, minY, maxY;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStyle(Paint.Style.FILL);
		pointPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		axisTextPaint.setColor(AXIS_COLOR);
		axisTextPaint.setTextSize(sp(12));
		axisLinePaint.setColor(GRID_COLOR);
		axisLinePaint.setStrokeWidth(dp(1));
	}

	public void setLineChartData(LineChartData data) {
		this.data = data;
		invalidate();
	}

	/**
	 * The chart always shows its whole value range and has no zoom gestures, so the flag is only
	 * kept.
	 */
	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// computeRange must run before anything else here, since all later mapping uses the range
		// it fills.
		if (data == null || !computeRange()) {
			return;
		}
		List<AxisValue> top = labels(data.getAxisXTop(), minX, maxX);
		List<AxisValue> bottom = labels(data.getAxisXBottom(), minX, maxX);
		List<AxisValue> left = labels(data.getAxisYLeft(), minY, maxY);
		List<AxisValue> right = labels(data.getAxisYRight(), minY, maxY);

		float gap = dp(4);
		// Height of one axis label line; the top and bottom axes each reserve it plus the gap only
		// when they have labels.
		float textHeight = axisTextPaint.descent() - axisTextPaint.ascent();
		labelPaint.setTextSize(sp(data.getValueLabelTextSize()));
		// Room around the chart for points and their labels at the edges.
		float pointRoom = dp(6);
		// The top also leaves one value label's height, because labels are drawn above the highest
		// markers.
		float labelRoom = labelPaint.descent() - labelPaint.ascent() + pointRoom;
		// E.g. left labels 30 px wide, an 8 px gap and 12 px of point room put the plot's left
		// edge at padding plus 50 px.
		chartRect.set(getPaddingLeft() + labelsWidth(left, gap) + pointRoom,
				getPaddingTop() + (top.isEmpty() ? 0 : textHeight + gap) + labelRoom,
				getWidth() - getPaddingRight() - labelsWidth(right, gap) - pointRoom,
				getHeight() - getPaddingBottom() - (bottom.isEmpty() ? 0 : textHeight + gap) - pointRoom);
		// A view too small for its labels draws nothing rather than an inverted mapping.
		if (chartRect.width() <= 0 || chartRect.height() <= 0) {
			return;
		}

		// Grid lines are drawn first so the lines and markers paint over them.
		drawYAxis(canvas, data.getAxisYLeft(), left, true, gap);
		drawYAxis(canvas, data.getAxisYRight(), right, false, gap);
		drawXAxis(canvas, data.getAxisXTop(), top, true, gap);
		drawXAxis(canvas, data.getAxisXBottom(), bottom, false, gap);
		for (Line line : data.getLines()) {
			drawLine(canvas, line);
		}
	}

	/**
	 * @return false when there is no point to draw
	 */
	private boolean computeRange() {
		// Starting from the extremes lets the first point set every bound.
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		boolean any = false;
		for (Line line : data.getLines()) {
			for (PointValue p : line.getValues()) {
				minX = Math.min(minX, p.getX());
				maxX = Math.max(maxX, p.getX());
				minY = Math.min(minY, p.getY());
				maxY = Math.max(maxY, p.getY());
				any = true;
			}
		}
		if (!any) {
			return false;
		}
		float base = data.getBaseValue();
		// A finite base value is pulled into the Y range only when some line is filled, so the
		// fill edge stays inside the plot; an infinite or NaN base is filled to the plot's bottom
		// instead.
		if (!Float.isInfinite(base) && !Float.isNaN(base) && hasFilledLine()) {
			minY = Math.min(minY, base);
			maxY = Math.max(maxY, base);
		}
		// A single X or Y value would give a zero range and divide by zero in toX and toY;
		// widening by 1 each way, e.g. all y = 5 becoming 4 to 6, puts the points mid-plot.
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}
		return true;
	}

	private boolean hasFilledLine() {
		for (Line line : data.getLines()) {
			if (line.isFilled()) {
				return true;
			}
		}
		return false;
	}

	private float toX(float value) {
		return chartRect.left + (value - minX) / (maxX - minX) * chartRect.width();
	}

	private float toY(float value) {
		// Y grows upwards: minY maps to the bottom edge, e.g. range 0 to 10 on a rect from 100 to
		// 300 puts 5 at 200.
		return chartRect.bottom - (value - minY) / (maxY - minY) * chartRect.height();
	}

	/**
	 * The axis' own values, or evenly spread values over the range when it has none set.
	 */
	private List<AxisValue> labels(Axis axis, float min, float max) {
		List<AxisValue> result = new ArrayList<AxisValue>();
		if (axis == null) {
			return result;
		}
		// Set values outside the data range are dropped so no label or grid line lands outside the
		// plot.
		if (!axis.isAutoGenerated()) {
			for (AxisValue value : axis.getValues()) {
				if (value.getValue() >= min && value.getValue() <= max) {
					result.add(value);
				}
			}
			return result;
		}
		// Evenly spaced values including both ends, e.g. 0 to 8 gives 0, 2, 4, 6, 8.
		float step = (max - min) / (AUTO_LABEL_COUNT - 1);
		for (int i = 0; i < AUTO_LABEL_COUNT; i++) {
			float value = min + step * i;
			result.add(new AxisValue(value, format(value).toCharArray()));
		}
		return result;
	}

	private static String format(float value) {
		// Whole numbers print without decimals (3.0 as 3); others get one decimal with a dot
		// whatever the device locale.
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format(Locale.US, "%.1f", value);
	}

	private float labelsWidth(List<AxisValue> labels, float gap) {
		float width = 0;
		for (AxisValue value : labels) {
			char[] label = value.getLabel();
			width = Math.max(width, axisTextPaint.measureText(label, 0, label.length));
		}
		// Widest label plus the gap, or no room at all for a side without labels.
		return labels.isEmpty() ? 0 : width + gap;
	}

	private void drawYAxis(Canvas canvas, Axis axis, List<AxisValue> labels, boolean left, float gap) {
		if (axis == null) {
			return;
		}
		axisTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		// Labels sit outside the point room and the gap, right-aligned on the left side and
		// left-aligned on the right.
		float textX = left ? chartRect.left - dp(6) - gap : chartRect.right + dp(6) + gap;
		// Moves the baseline so the text's vertical centre lines up with its grid value.
		float textOffset = -(axisTextPaint.ascent() + axisTextPaint.descent()) / 2;
		for (AxisValue value : labels) {
			float y = toY(value.getValue());
			if (axis.hasLines()) {
				canvas.drawLine(chartRect.left, y, chartRect.right, y, axisLinePaint);
			}
			char[] label = value.getLabel();
			canvas.drawText(label, 0, label.length, textX, y + textOffset, axisTextPaint);
		}
		if (axis.hasSeparationLine()) {
			float x = left ? chartRect.left : chartRect.right;
			canvas.drawLine(x, chartRect.top, x, chartRect.bottom, axisLinePaint);
		}
	}

	private void drawXAxis(Canvas canvas, Axis axis, List<AxisValue> labels, boolean top, float gap) {
		if (axis == null) {
			return;
		}
		axisTextPaint.setTextAlign(Paint.Align.CENTER);
		// Top labels hang from the top padding; bottom labels start below the plot's point room
		// and the gap.
		float textY = top ? getPaddingTop() - axisTextPaint.ascent()
				: chartRect.bottom + dp(6) + gap - axisTextPaint.ascent();
		for (AxisValue value : labels) {
			float x = toX(value.getValue());
			if (axis.hasLines()) {
				canvas.drawLine(x, chartRect.top, x, chartRect.bottom, axisLinePaint);
			}
			char[] label = value.getLabel();
			canvas.drawText(label, 0, label.length, x, textY, axisTextPaint);
		}
		if (axis.hasSeparationLine()) {
			float y = top ? chartRect.top : chartRect.bottom;
			canvas.drawLine(chartRect.left, y, chartRect.right, y, axisLinePaint);
		}
	}

	private void drawLine(Canvas canvas, Line line) {
		List<PointValue> points = line.getValues();
		if (points.isEmpty()) {
			return;
		}
		// The one shared path is rebuilt for each line, so lines must be drawn one at a time.
		path.reset();
		for (int i = 0; i < points.size(); i++) {
			float x = toX(points.get(i).getX());
			float y = toY(points.get(i).getY());
			if (i == 0) {
				path.moveTo(x, y);
			} else if (line.isCubic()) {
				// Control points halfway across give a smooth curve through each point.
				float prevX = toX(points.get(i - 1).getX());
				float prevY = toY(points.get(i - 1).getY());
				float mid = (x - prevX) / 2;
				// E.g. from (0,100) to (40,60) the controls are (20,100) and (20,60), so the curve
				// leaves and enters each point level.
				path.cubicTo(prevX + mid, prevY, x - mid, y, x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		if (line.hasLines()) {
			linePaint.setColor(line.getColor());
			linePaint.setStrokeWidth(dp(line.getStrokeWidth()));
			canvas.drawPath(path, linePaint);
		}
		// The fill reuses the stroked path, closing it down to the base and back, so it must come
		// after the stroke or the stroke would include those closing edges.
		if (line.isFilled()) {
			float base = data.getBaseValue();
			float baseY = Float.isInfinite(base) || Float.isNaN(base) ? chartRect.bottom : toY(base);
			path.lineTo(toX(points.get(points.size() - 1).getX()), baseY);
			path.lineTo(toX(points.get(0).getX()), baseY);
			path.close();
			fillPaint.setColor(line.getColor());
			// Set after setColor, which replaces the alpha; 64 of 255 lets grid and other lines
			// show through.
			fillPaint.setAlpha(64);
			canvas.drawPath(path, fillPaint);
		}
		float radius = dp(line.getStrokeWidth() + 1);
		pointPaint.setColor(line.getColor());
		labelPaint.setColor(line.getColor());
		for (PointValue p : points) {
			float x = toX(p.getX());
			float y = toY(p.getY());
			if (line.hasPoints()) {
				canvas.drawCircle(x, y, radius, pointPaint);
			}
			if (line.hasLabels()) {
				// The label's bottom sits 2 dp above the top of the marker.
				canvas.drawText(format(p.getY()), x, y - radius - labelPaint.descent() - dp(2), labelPaint);
			}
		}
	}
}
