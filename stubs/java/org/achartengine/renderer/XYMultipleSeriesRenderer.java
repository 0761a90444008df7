// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.renderer;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Chart-wide settings plus one SimpleSeriesRenderer per series. Settings are only stored; getters
 * exist for the ones the app's chart code reads. Only one Y scale (0) is kept.
 */
public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();

    /**
     * The axis bounds start at 0 here. In AChartEngine an unset bound holds MathHelper.NULL_VALUE,
     * which makes the chart fit its range to the data, so code that relies on that auto-ranging
     * gets a range from 0 instead.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    /** 0 or less means no fixed width: bars are spaced by barSpacing. */
    private float barWidth;
    private double barSpacing;
    /** top, left, bottom, right */
    private int[] margins = new int[] { 0, 0, 0, 0 };
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private int backgroundColor;
    private int marginsColor;
    private boolean applyBackgroundColor;
    private boolean showAxes = true;
    private boolean showTickMarks = true;
    private boolean showLegend = true;
    private boolean showCustomTextGridX;
    private boolean showCustomTextGridY;
    private float labelsTextSize = 10;
    private int xLabelsColor;
    private int yLabelsColor;
    private Typeface textTypeface;
    private int xLabels;
    private int yLabels;
    private int gridColor;
    private float gridLineWidth = 1;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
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

    /**
     * The scale argument is ignored and the single Y maximum is returned, where AChartEngine keeps
     * a separate maximum for each Y scale.
     */
    public double getYAxisMax(int scale) {
        return yAxisMax;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public float getYLabelsVerticalPadding() {
        return yLabelsVerticalPadding;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowTickMarks(boolean showTickMarks) {
        this.showTickMarks = showTickMarks;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowCustomTextGridX(boolean showGrid) {
        showCustomTextGridX = showGrid;
    }

    public void setShowCustomTextGridY(boolean showGrid) {
        showCustomTextGridY = showGrid;
    }

    public boolean isShowCustomTextGridY() {
        return showCustomTextGridY;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /**
     * The scale is ignored, so a call for any scale overwrites the one shared Y label colour,
     * where AChartEngine stores one colour per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor;
    }

    public void setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void clearYTextLabels() {
        yTextLabels.clear();
    }

    /** Y values that have a text label, in ascending order. */
    public Double[] getYTextLabelLocations() {
        return yTextLabels.keySet().toArray(new Double[0]);
    }

    public String getYTextLabel(Double y) {
        return yTextLabels.get(y);
    }
}
