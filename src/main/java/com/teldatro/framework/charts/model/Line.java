/*
 * Holds one chart series: the list of points, kept as the given list rather than a copy, and the
 * style flags LineChartView reads on each draw. By default it draws lines and point markers 3 dp
 * wide in a fixed opaque colour, with no fill, labels or curves.
 */
package com.teldatro.framework.charts.model;

import java.util.List;

/**
 * A series of points and how it is drawn.
 */
public class Line {

	private final List<PointValue> values;
	private int color = 0xFF33B5E5;
	private ValueShape shape = ValueShape.CIRCLE;
	/**
	 * When set, LineChartView shades the area between the line and the chart's base value in the
	 * line's colour.
	 */
	private boolean filled;
	private boolean hasLabels;
	/**
	 * When set, LineChartView joins the points with cubic curves instead of straight segments.
	 */
	private boolean cubic;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	/** In dp. */
	private int strokeWidth = 3;

	public Line(List<PointValue> values) {
		this.values = values;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public ValueShape getShape() {
		return shape;
	}

	public void setShape(ValueShape shape) {
		this.shape = shape;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public boolean hasLabels() {
		return hasLabels;
	}

	public void setHasLabels(boolean hasLabels) {
		this.hasLabels = hasLabels;
	}

	public boolean isCubic() {
		return cubic;
	}

	public void setCubic(boolean cubic) {
		this.cubic = cubic;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public void setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
	}

	public boolean hasPoints() {
		return hasPoints;
	}

	public void setHasPoints(boolean hasPoints) {
		this.hasPoints = hasPoints;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * @param strokeWidth the line width in dp
	 */
	public void setStrokeWidth(int strokeWidth) {
		// LineChartView also sizes point markers from this, one dp larger than the width.
		this.strokeWidth = strokeWidth;
	}
}
