package com.dorvedor.mon.ui.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of BarChart: draws the background, the Y text labels with their grid lines, the axes, the
 * series (through drawSeries), the average line and then the drawBarValue hook, and maps points
 * between data and screen using the plot area of the latest draw.
 */
public abstract class XYChart {

    protected XYMultipleSeriesDataset dataset;
    protected BarChartRenderer renderer;

    // Plot area (the rect less the margins) of the latest draw, in screen coordinates.
    private float left;
    private float top;
    private float right;
    private float bottom;

    public XYChart(XYMultipleSeriesDataset dataset, BarChartRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public void setDataset(XYMultipleSeriesDataset dataset) {
        this.dataset = dataset;
    }

    public BarChartRenderer getRenderer() {
        return renderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.getMargins();
        left = x + margins[1];
        top = y + margins[0];
        right = x + width - margins[3];
        bottom = y + height - margins[2];

        paint.setAntiAlias(true);
        if (renderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Y text labels, each with its grid line when the custom Y grid is on.
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTypeface(renderer.getTextTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        for (Double value : renderer.getYTextLabelLocations()) {
            float screenY = (float) toScreenPoint(new double[] {0, value})[1];
            if (renderer.isShowCustomTextGridY()) {
                paint.setColor(renderer.getGridColor());
                paint.setStrokeWidth(renderer.getGridLineWidth());
                canvas.drawLine(left, screenY, right, screenY, paint);
            }
            paint.setColor(renderer.getYLabelsColor(0));
            canvas.drawText(renderer.getYTextLabel(value), left + renderer.getYLabelsPadding(), screenY - renderer.getYLabelsVerticalPadding(), paint);
        }

        // Screen y of the value 0, kept inside the plot area.
        float yAxisValue = Math.min(bottom, Math.max(top, (float) toScreenPoint(new double[] {0, 0})[1]));
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getGridColor());
            paint.setStrokeWidth(renderer.getGridLineWidth());
            canvas.drawLine(left, yAxisValue, right, yAxisValue, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            List<Float> points = new ArrayList<Float>();
            for (int j = 0; j < series.getItemCount(); j++) {
                double[] screen = toScreenPoint(new double[] {series.getX(j), series.getY(j)});
                if (series.getY(j) == Double.MAX_VALUE) {
                    // No data: passed on the zero line only when null values are rendered.
                    if (!isRenderNullValues()) {
                        continue;
                    }
                    screen[1] = yAxisValue;
                }
                points.add((float) screen[0]);
                points.add((float) screen[1]);
            }
            if (!points.isEmpty()) {
                drawSeries(canvas, paint, points, (XYSeriesRenderer) renderer.getSeriesRendererAt(i), yAxisValue, i, 0);
            }
        }

        if (renderer.isShowAverage() && dataset.getSeriesCount() > 0 && dataset.getSeriesAt(0) instanceof BarSeries) {
            double average = ((BarSeries) dataset.getSeriesAt(0)).getAverage();
            if (!Double.isNaN(average) && !Double.isInfinite(average)) {
                float averageY = (float) toScreenPoint(new double[] {0, average})[1];
                float lineWidth = Math.max(2f, renderer.getGridLineWidth() * 2);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(renderer.getAverageLineColor());
                if (renderer.isAverageLineWithHalo()) {
                    paint.setAlpha(80);
                    paint.setStrokeWidth(lineWidth * 3);
                    canvas.drawLine(left, averageY, right, averageY, paint);
                    paint.setAlpha(255);
                }
                paint.setStrokeWidth(lineWidth);
                canvas.drawLine(left, averageY, right, averageY, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        // BarChart centres the average popup on half of this value, so pass twice the centre x.
        drawBarValue(canvas, 2 * x + width, paint);
    }

    /** Data (x, y) to screen coordinates. */
    public double[] toScreenPoint(double[] realPoint) {
        double xAxisMin = renderer.getXAxisMin();
        double yAxisMin = renderer.getYAxisMin();
        double screenX = left + (realPoint[0] - xAxisMin) * (right - left) / (renderer.getXAxisMax() - xAxisMin);
        double screenY = bottom - (realPoint[1] - yAxisMin) * (bottom - top) / (renderer.getYAxisMax() - yAxisMin);
        return new double[] {screenX, screenY};
    }

    /** Screen coordinates to data (x, y). */
    public double[] toRealPoint(float screenX, float screenY) {
        double xAxisMin = renderer.getXAxisMin();
        double yAxisMin = renderer.getYAxisMin();
        double realX = xAxisMin + (screenX - left) * (renderer.getXAxisMax() - xAxisMin) / (right - left);
        double realY = yAxisMin + (bottom - screenY) * (renderer.getYAxisMax() - yAxisMin) / (bottom - top);
        return new double[] {realX, realY};
    }

    /**
     * Draws one series. points holds flat screen x,y pairs; yAxisValue is the screen y of the value
     * 0.
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex);

    public abstract int getLegendShapeWidth(int seriesIndex);

    public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint);

    /** Whether points with no data (y == Double.MAX_VALUE) are passed to drawSeries. */
    protected boolean isRenderNullValues() {
        return false;
    }

    /** Called after everything else is drawn, with twice the centre x of the chart. */
    protected void drawBarValue(Canvas canvas, float width, Paint paint) {
    }
}
