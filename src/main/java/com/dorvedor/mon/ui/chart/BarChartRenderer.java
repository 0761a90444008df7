/*
 * Holds extra settings for a bar chart on top of the base multi-series renderer: the average
 * line's color, whether the average is shown and whether it gets a halo, plus a grid line width.
 * Each setting is simply stored in a field and returned by its getter.
 */
package com.dorvedor.mon.ui.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartRenderer extends XYMultipleSeriesRenderer {

    private int averageLineColor;
    private float gridLineWidth;
    private boolean showAverage;
    private boolean averageLineWithHalo;

    public void setAverageLineColor(int averageLineColor) {
        this.averageLineColor = averageLineColor;
    }

    public void setAverageLineWithHalo(boolean averageLineWithHalo) {
        this.averageLineWithHalo = averageLineWithHalo;
    }

    /**
     * Overriding both the setter and the getter keeps the grid width in this class's own field and
     * does not pass it to the superclass.
     */
    @Override
    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setShowAverage(boolean showAverage) {
        this.showAverage = showAverage;
    }

    @Override
    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public boolean isShowAverage() {
        return showAverage;
    }

    public int getAverageLineColor() {
        return averageLineColor;
    }

    public boolean isAverageLineWithHalo() {
        return averageLineWithHalo;
    }

}
