package com.teldatro.framework.charts.model;

import java.util.List;

/**
 * The lines of a chart, its four axes (each may be null: no axis on that side) and the value
 * filled areas reach down to.
 */
public class LineChartData {

	private final List<Line> lines;
	private float baseValue;
	private Axis axisXTop;
	private Axis axisXBottom;
	private Axis axisYLeft;
	private Axis axisYRight;
	/** In sp. */
	private int valueLabelTextSize = 12;

	public LineChartData(List<Line> lines) {
		this.lines = lines;
	}

	public List<Line> getLines() {
		return lines;
	}

	public float getBaseValue() {
		return baseValue;
	}

	/**
	 * @param baseValue where filled areas end; infinite values mean the bottom of the chart
	 */
	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	public Axis getAxisXTop() {
		return axisXTop;
	}

	public void setAxisXTop(Axis axisXTop) {
		this.axisXTop = axisXTop;
	}

	public Axis getAxisXBottom() {
		return axisXBottom;
	}

	public void setAxisXBottom(Axis axisXBottom) {
		this.axisXBottom = axisXBottom;
	}

	public Axis getAxisYLeft() {
		return axisYLeft;
	}

	public void setAxisYLeft(Axis axisYLeft) {
		this.axisYLeft = axisYLeft;
	}

	public Axis getAxisYRight() {
		return axisYRight;
	}

	public void setAxisYRight(Axis axisYRight) {
		this.axisYRight = axisYRight;
	}

	public int getValueLabelTextSize() {
		return valueLabelTextSize;
	}

	/**
	 * @param size the text size of point labels, in sp
	 */
	public void setValueLabelTextSize(int size) {
		valueLabelTextSize = size;
	}
}
