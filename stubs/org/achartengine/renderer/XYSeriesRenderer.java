package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for the chart library's XYSeriesRenderer (not served by any registry): the colour and
 * width of one series' line.
 */
public class XYSeriesRenderer {
	private int color;
	private float lineWidth = 1;

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
