package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for the chart library's GraphicalView (not served by any registry): draws each series
 * as a line in its renderer's colour, scaled to the renderer's axis limits inside its margins.
 */
public class GraphicalView extends android.view.View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * Only the series lines are drawn; AChartEngine's line chart view also draws axes, labels and
	 * a legend as its renderer sets.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor())
			canvas.drawColor(renderer.getBackgroundColor());
		int[] margins = renderer.getMargins(); // top, left, bottom, right
		float left = margins[1], top = margins[0];
		float width = getWidth() - margins[1] - margins[3], height = getHeight() - margins[0] - margins[2];
		double xRange = renderer.getXAxisMax() - renderer.getXAxisMin();
		double yRange = renderer.getYAxisMax() - renderer.getYAxisMin();
		if (width <= 0 || height <= 0 || xRange <= 0 || yRange <= 0)
			return;

		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - renderer.getXAxisMin()) / xRange * width);
				float y = top + height - (float) ((series.getY(i) - renderer.getYAxisMin()) / yRange * height);
				if (i > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
