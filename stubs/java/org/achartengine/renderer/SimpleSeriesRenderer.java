// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.renderer;

/** Per-series settings: the series colour. */
public class SimpleSeriesRenderer {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
