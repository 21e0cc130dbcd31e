package com.teldatro.framework.charts.model;

/**
 * A label shown on an axis at one chart value.
 */
public class AxisValue {

	private final float value;
	private final char[] label;

	public AxisValue(float value, char[] label) {
		this.value = value;
		this.label = label;
	}

	public float getValue() {
		return value;
	}

	public char[] getLabel() {
		return label;
	}
}
