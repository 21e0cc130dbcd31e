package com.teldatro.framework.charts.model;

/**
 * How the points of a line are drawn.
 */
public enum ValueShape {
	CIRCLE
}
