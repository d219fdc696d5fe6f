/*
 * Holds background, margins, axis limits and series renderers as plain fields; every text, legend,
 * zoom, point and click setter ignores its argument here, unlike the chart library, which keeps
 * them for drawing.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's XYMultipleSeriesRenderer (not served by any registry): keeps
 * what GraphicalView draws with (background, margins, axis limits, series renderers); the text and
 * legend settings have nothing to draw here.
 */
public class XYMultipleSeriesRenderer {
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int[] margins = { 20, 30, 10, 20 };
	/**
	 * Limits never set stay 0 here, whereas the library leaves them unset and fits the axes to the
	 * data.
	 */
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setLegendHeight(int height) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPointSize(float size) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}
}
