package org.achartengine.chart;

/**
 * Stand-in for the chart library's point styles (not served by any registry).
 */
public enum PointStyle {
	POINT
}
