// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Holds the series of a chart, in the order they were added. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }
}
